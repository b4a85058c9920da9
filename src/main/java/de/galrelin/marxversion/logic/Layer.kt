package de.galrelin.marxversion.logic

/** One line of an arrangement: its pitch, how loud (gain) and when (delayMs). */
data class Layer(val pitch: Float, val gain: Float = 1f, val delayMs: Int = 0)
