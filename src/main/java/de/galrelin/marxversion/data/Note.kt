/*
 * Plain serializable value type holding four string fields.
 */
package de.galrelin.marxversion.data

import kotlinx.serialization.Serializable

/**
 * The default on en lets decoding accept input that omits that field.
 */
@Serializable
data class Note(val kap: String, val n: String, val de: String, val en: String = "")
