package de.galrelin.marxversion.data

import kotlinx.serialization.Serializable

/** A chapter; abschnitt indexes ReadScreen's ABSCHNITTE. */
@Serializable
data class Chapter(val kap: String, val abschnitt: Int, val page: Int? = null, val de: String, val en: String)
