package de.galrelin.marxversion.ui

import androidx.compose.foundation.ScrollState

/**
 * Suspends until the Today screen, with the new crisis card at its top, is scrolled back to offset
 * zero; cancellation stops the animation early.
 */
internal suspend fun scrollKriseCardToTop(scroll: ScrollState) {
    // Zero is the top edge whatever the content height, so this works for any card size.
    scroll.animateScrollTo(0)
}
