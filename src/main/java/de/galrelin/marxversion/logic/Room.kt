package de.galrelin.marxversion.logic

/**
 * Settings for a Schroeder-style reverb with a pre-delay.
 *
 * @param fb comb feedback.
 * @param damp damping of the comb feedback.
 * @param wet level of the reverb relative to the dry signal.
 * @param preMs pre-delay before the reverb starts, milliseconds.
 * @param tailS extra length added for the reverb tail, seconds.
 */
enum class Room(val fb: Float, val damp: Float, val wet: Float, val preMs: Int, val tailS: Float) {
    /**
     * Larger rooms have higher feedback, less damping, more wet level, longer pre-delay and tail.
     */
    LESESAAL(0.74f, 0.45f, 0.28f, 12, 1.2f),
    KIRCHE(0.84f, 0.30f, 0.45f, 35, 2.2f),
    KATHEDRALE(0.9f, 0.20f, 0.65f, 70, 3.5f),
}
