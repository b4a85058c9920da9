package de.galrelin.marxversion.logic

/** A stamp card: `filled` stamps so far, `gift` of them given for free. */
data class StampCard(val no: Int, val filled: Int, val gift: Int) {
    /** stamps still missing out of CARD. */
    val left: Int get() = CARD - filled
}
