/*
 * Routes presses on the attached element to speech and paging: a long press sets the shared held
 * flag and pauses the speaker, its release resumes it, and a short tap calls the newer or older
 * callback by screen half.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TapGestureHandler(
    private val speaker: Speaker,
    private val held: MutableState<Boolean>,
    private val rtl: Boolean,
    private val onOlder: (() -> Unit)?,
    private val onNewer: (() -> Unit)?,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // On a 1000-pixel-wide element halfWidth is 500, so a tap at x = 500 counts as the right
        // half.
        detectTapGestures(
            onLongPress = {
                held.value = true
                speaker.pause()
            },
            onPress = {
                tryAwaitRelease()
                if (held.value) {
                    // onPress runs for every press, so this check keeps ordinary taps from
                    // resuming a speaker that was never paused.
                    held.value = false
                    speaker.resume()
                }
            },
            onTap = { offset ->
                val halfWidth = size.width / 2
                val onRight = offset.x >= halfWidth
                // In RTL layouts the left and right halves swap their meaning.
                val goForward = if (rtl) !onRight else onRight
                if (goForward) onNewer?.invoke() else onOlder?.invoke()
            },
        )
    }
}
