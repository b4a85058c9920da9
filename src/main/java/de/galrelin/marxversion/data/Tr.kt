package de.galrelin.marxversion.data

import kotlinx.serialization.Serializable

/**
 * Serializable translation tables. Every field is optional and defaults to an empty map.
 */
@Serializable
data class Tr(
    val ui: Map<String, String> = emptyMap(),
    val q: Map<String, String> = emptyMap(),
    val a: Map<String, String> = emptyMap(),
    val plan: Map<String, List<String>> = emptyMap(),
    val chap: Map<String, String> = emptyMap(),
)
