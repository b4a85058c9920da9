/*
 * Suspends the caller while animating the scroll state back to offset zero.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.ScrollState

internal suspend fun scrollOracleCardToTop(scroll: ScrollState) {
    scroll.animateScrollTo(0)
}
