package de.galrelin.marxversion.ui

import androidx.compose.foundation.ScrollState

/**
 * Suspends until the roast text is scrolled back to offset zero; cancellation stops the animation
 * early.
 */
internal suspend fun scrollRoastToTop(scroll: ScrollState) {
    scroll.animateScrollTo(0)
}
