package de.galrelin.marxversion.data

import kotlinx.serialization.Serializable

/**
 * A verse of Capital: id "kap,number" (prefaces "V1,8"), MEW page, section, texts and daily-pool marks.
 */
@Serializable
data class Verse(
    val id: String,
    val kap: String,
    val page: Int? = null,
    val sec: Int = 0,
    val secTitle: String = "",
    val de: String,
    val en: String = "",
    val quoteDe: String = "",
    val quoteEn: String = "",
    val star: Boolean = false,
    val standalone: Int = 0,
    val juice: Int = 0,
    val tags: List<String> = emptyList(),
)
