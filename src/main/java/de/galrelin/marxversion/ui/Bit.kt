package de.galrelin.marxversion.ui

import androidx.compose.ui.graphics.Color

/** Ein Bit mit Position, Geschwindigkeit, Drift, Drehung, Farbe und Breite. */
private class Bit(
    val x: Float, val speed: Float, val drift: Float,
    val spin: Float, val color: Color, val w: Float,
)
