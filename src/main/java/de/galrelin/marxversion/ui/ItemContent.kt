/*
 * Draws one row of a lazy list for each Mark. Each row looks up the mark's verse and shows a
 * reference header, a quote and an optional note, and tapping it opens the verse's chapter. The
 * row content is kept as a lambda field that takes a position in items.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.galrelin.marxversion.data.Mark

internal class ItemContent(
    private val items: List<Mark>,
    private val vm: AppVm,
    private val openChapter: (String, String) -> Unit,
) {
    /**
     * The index must lie within items. The labelled lambda lets the verse lookup return early, so
     * a mark with an unknown verse draws nothing at all, not even the divider.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = content@{ i ->
        val mark = items[i]
        // Marks whose verse is unknown are not shown
        val v = vm.content.verse(mark.verseId) ?: return@content
        Column(
            Modifier
                .fillMaxWidth()
                .clickable { openChapter(v.kap, v.id) }
                .padding(vertical = 8.dp)) {
            Text(
                (if (mark.bookmark) "🔖 " else "") + ref(v),
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.secondary
            )
            Text(
                quoted(verseQuote(v).ifBlank { verseText(v).take(160) }),
                Modifier.padding(top = 2.dp),
                fontSize = 14.sp
            )
            mark.note?.let {
                Text("✍️ $it", fontSize = 13.sp, color = MaterialTheme.colorScheme.primary)
            }
        }
        HorizontalDivider()
    }
}
