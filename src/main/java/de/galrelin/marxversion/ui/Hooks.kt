/*
 * Shows a tappable note for a Hook entry and routes the tap through a composition local. A screen
 * that provides LocalOpenHooked with a callback gets that callback invoked on every tap. Because
 * the local is static, changing the provided callback recomposes the whole subtree under the
 * provider.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Öffnet den Leitfaden zu den Mustern; ohne Provider passiert nichts. */
val LocalOpenHooked: ProvidableCompositionLocal<() -> Unit> = staticCompositionLocalOf { {} }

/** Tippbarer Hinweis auf das eingesetzte Muster; ein Tap öffnet den Leitfaden. */
@Composable
fun HookNote(hook: Hook, on: Boolean, modifier: Modifier = Modifier) {
    // When on is false, the function emits nothing and the note takes up no space in the layout.
    if (!on) return
    val openGuide = LocalOpenHooked.current
    // The same shape is used for the Surface and for clip, so the click ripple stays inside the
    // rounded corners.
    val shape = RoundedCornerShape(8.dp)
    // Padding comes before clip and clickable, so the 4 dp above and below the note does not
    // respond to taps.
    Surface(
        color = Color(0xFFFFF1B8),
        shape = shape,
        modifier =
            modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .clip(shape)
                .clickable { openGuide() },
    ) {
        // The arrow appended to the text marks the note as a link to the guide.
        Text(
            text = tr(hook.txt) + "  ➡",
            modifier = Modifier.padding(8.dp),
            fontSize = 12.sp,
            lineHeight = 15.sp,
            color = Color(0xFF3A2E00)
        )
    }
}
