package de.galrelin.marxversion.data

import kotlinx.serialization.Serializable

/** A reading plan with its days. */
@Serializable
data class Plan(
    val id: String,
    val emoji: String,
    val titleDe: String,
    val titleEn: String,
    val descDe: String,
    val descEn: String,
    val days: List<PlanDay>,
)

/** One plan day: its verses and devotional. */
@Serializable
data class PlanDay(val verseIds: List<String>, val andachtDe: String, val andachtEn: String)
