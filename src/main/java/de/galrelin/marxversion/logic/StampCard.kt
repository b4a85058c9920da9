package de.galrelin.marxversion.logic

/** A stamp card: `filled` stamps so far, `gift` is the reward. */
data class StampCard(val no: Int, val filled: Int, val gift: Int) {
    /** stamps still missing out of 10. */
    val left: Int get() = 10 - filled
}
