/*
 * Drag deltas are summed into the shared turn value, clamped so the drag cannot turn past the
 * first or last page. On release, a coroutine either finishes the turn and moves the shared page
 * index, or returns the value to rest.
 */
package de.galrelin.marxversion.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Page-turn drag gesture. [turn] follows the drag as a fraction of the width: past -0.25 it
 *  turns to the next page, past 0.25 to the previous one, otherwise it springs back. */
class PageTurnHandler(
    private val scope: CoroutineScope,
    private val turn: Animatable<Float, AnimationVector1D>,
    private val index: MutableIntState,
    private val pages: List<BookPage>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Pixel deltas are divided by this width, so a 270 px drag on a 1080 px wide area adds
        // 0.25 to the turn.
        val width = size.width.toFloat()
        detectHorizontalDragGestures(
            onDragEnd = {
                scope.launch {
                    when {
                        // The index changes only after the animation reaches -1. The snap back to
                        // 0 that follows makes the new page start flat, for example after a
                        // release at -0.3.
                        turn.value < -0.25f -> { turn.animateTo(-1f, tween(260)); index.intValue++; turn.snapTo(0f) }
                        // This mirrors the previous branch: a release at 0.4 animates to 1, then
                        // steps back one page and resets.
                        turn.value > 0.25f -> { turn.animateTo(1f, tween(260)); index.intValue--; turn.snapTo(0f) }
                        else -> turn.animateTo(0f, tween(180))
                    }
                }
            },
            onDragCancel = { scope.launch { turn.animateTo(0f) } },
            onHorizontalDrag = { change, dx ->
                change.consume()
                val lower = if (index.intValue < pages.lastIndex) -1f else 0f
                val upper = if (index.intValue > 0) 1f else 0f
                scope.launch { turn.snapTo((turn.value + dx / width).coerceIn(lower, upper)) }
            },
        )
    }
}
