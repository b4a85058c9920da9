package de.galrelin.marxversion.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Two-finger pinch zoom for the reading scale (0.7×–2.0×). It observes in the Initial pass and
 *  consumes the changes only while two or more pointers are down; the final scale is stored once
 *  all pointers are up. */
class PinchZoomHandler(
    private val vm: AppVm,
    private val scale: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // Listens even if another handler already consumed the down, so a pinch starting over
            // a scrollable child still begins.
            awaitFirstDown(requireUnconsumed = false)
            var zoomed = false
            do {
                // Initial pass sees the event before children do, so consuming here keeps them
                // from scrolling during a pinch.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                // A single finger is left unconsumed and passes through to page turns and taps.
                if (event.changes.count { it.pressed } >= 2) {
                    val zoom = event.calculateZoom()
                    if (zoom != 1f) {
                        // Zoom is multiplicative per event; a factor of 1.1 at scale 1.9 gives
                        // 2.09, clamped to 2.0.
                        scale.floatValue = (scale.floatValue * zoom).coerceIn(0.7f, 2.0f)
                        zoomed = true
                    }
                    event.changes.forEach { it.consume() }
                }
            } while (event.changes.any { it.pressed })
            // Persisting only after release stores one value per gesture instead of one per frame.
            if (zoomed) vm.setReadScale(scale.floatValue)
        }
    }
}
