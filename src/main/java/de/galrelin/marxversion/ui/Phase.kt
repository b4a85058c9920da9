package de.galrelin.marxversion.ui

import androidx.compose.ui.graphics.Color

/** A phase with bilingual texts, a destination and a color. */
internal class Phase(
    val title: Pair<String, String>,
    val what: Pair<String, String>,
    val bible: Pair<String, String>,
    val here: Pair<String, String>,
    val dest: String,
    val color: Color,
)
