/*
 * Replays a zero-to-one burst over 650 ms, suspending the caller until it finishes.
 */
package de.galrelin.marxversion.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun burstVerse(burst: Animatable<Float, AnimationVector1D>) {
    // Snapping first restarts from zero even if an earlier run ended at one.
    burst.snapTo(0f)
    burst.animateTo(1f, tween(durationMillis = 650))
}
