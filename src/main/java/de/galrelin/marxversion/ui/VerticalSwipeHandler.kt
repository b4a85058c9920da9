/*
 * Turns a finished vertical drag into an action: deltas are summed per gesture, and on release an
 * upward total beyond swipeMin fires onAmen with a long-press haptic, while a downward one fires
 * onDismiss.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class VerticalSwipeHandler(
    private val swipeMin: Float,
    private val onAmen: (() -> Unit)?,
    private val haptic: HapticFeedback,
    private val onDismiss: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        var dragged = 0f
        detectVerticalDragGestures(
            onDragStart = { dragged = 0f },
            onDragEnd = {
                when {
                    // With swipeMin = 100, a total of -150 runs onAmen; if onAmen is null nothing
                    // happens, since the dismiss branch needs a positive total.
                    dragged < -swipeMin && onAmen != null -> {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onAmen()
                    }
                    dragged > swipeMin -> onDismiss()
                }
            },
            onVerticalDrag = { change, amount ->
                dragged += amount
                change.consume()
            },
        )
    }
}
