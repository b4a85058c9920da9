/*
 * Provides a scrolling wheel picker that snaps to its center row, and a dialog that pairs two
 * wheels for hours and minutes. Wheel lays out a LazyColumn over either a long repeated index
 * range (cyclic) or the values plus blank padding rows. It maps each list index back to a value
 * and reports the centered value through onChange once scrolling stops. Each row fades, shrinks
 * and tilts with its distance from the center. TimeWheelDialog keeps the chosen hour and minute in
 * state that the wheels' callbacks update, and passes them to onPick only when the confirm button
 * is pressed.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.galrelin.marxversion.R
import kotlin.math.abs

/**
 * Height of one row; the wheel is VISIBLE rows tall, so two rows show above and two below the
 * centered row.
 */
private val ITEM_H = 44.dp
private const val VISIBLE = 5

/**
 * Eine iOS-ähnliche, scrollbare Walze. Man kann sie mit dem Finger scrollen
 * (fliegt nach); die Mitte wird auf den nächstgelegenen Eintrag eingerastet.
 * [cyclic] = true: die Walze läuft im Kreis; false: feste Enden mit Polster.
 */
@Composable
fun Wheel(
    count: Int,
    value: Int,
    label: (Int) -> String,
    onChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    cyclic: Boolean = true,
) {
    // Number of blank rows at each end in the non-cyclic mode, enough to let the first and last
    // value reach the middle of five rows; in cyclic mode it shifts the start index so the value
    // lands in the center.
    val pad = 2
    // In cyclic mode the values repeat 1000 times, so count 60 gives 60000 rows; the list still
    // has ends, but they are far from the start.
    val items = if (cyclic) count * 1000 else count + pad * 2
    val startIndex = if (cyclic) {
        // Middle of the range rounded down to a multiple of count, so start % count is 0; for
        // count 24, items is 24000 and start is 12000, and value 7 gives first index 12005, whose
        // centered row 12007 maps to 12007 % 24 = 7.
        val start = (items / 2) - (items / 2) % count
        start + value - pad
    } else {
        // Without cycling, row value + pad holds value, and it sits two rows below the first
        // visible row, which is the center.
        value
    }
    val state = rememberLazyListState(initialFirstVisibleItemIndex = startIndex)
    val fling = rememberSnapFlingBehavior(lazyListState = state, snapPosition = SnapPosition.Center)

    // Wert ableiten, sobald das Scrollen stoppt und ein Item die Mitte trifft.
    LaunchedEffect(state) {
        // Emits on every change of isScrollInProgress and on the first read; only the
        // non-scrolling state is acted upon.
        snapshotFlow { state.isScrollInProgress }.collect { scrolling ->
            if (scrolling) return@collect
            val info = state.layoutInfo
            val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
            // Picks the visible row whose midpoint is nearest the viewport center; before any
            // layout the list is empty and nothing is reported.
            val closest = info.visibleItemsInfo.minByOrNull { abs(it.offset + it.size / 2 - center) }
                ?: return@collect
            val raw = closest.index
            val idx = if (cyclic) raw % count else raw - pad
            // Drops padding rows in the non-cyclic mode, where raw - pad falls outside 0 until
            // count.
            if (idx in 0 until count) onChange(idx)
        }
    }

    Box(modifier = modifier.height(ITEM_H * VISIBLE), contentAlignment = Alignment.Center) {
        // Hervorhebung der ausgewählten Zeile in der Mitte
        Box(
            Modifier
                .fillMaxWidth()
                .height(ITEM_H)
                .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(10.dp)),
        )
        LazyColumn(state = state, flingBehavior = fling, modifier = Modifier.fillMaxWidth()) {
            items(items) { i ->
                val idx = if (cyclic) i % count else i - pad
                // Padding rows show empty text.
                val text = if (idx in 0 until count) label(idx) else ""
                Text(
                    text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(ITEM_H)
                        .wrapContentHeight()
                        .graphicsLayer {
                            // Reading layoutInfo inside the graphicsLayer block reruns only this
                            // layer on scroll, so rows are not recomposed.
                            val layoutInfo = state.layoutInfo
                            val info = layoutInfo.visibleItemsInfo.firstOrNull { it.index == i }
                                ?: return@graphicsLayer
                            val viewportCenter =
                                (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2f
                            val itemCenter = info.offset + info.size / 2f
                            val dist = abs(itemCenter - viewportCenter)
                            // Distance in row heights divided by 2.5, clamped to 0..1: a row one
                            // height from center gives 0.4, alpha 0.66 and scale 0.88; at 2.5 rows
                            // or more the alpha is 0.15 and the scale 0.7.
                            val norm = (dist / (info.size * (pad + 0.5f))).coerceIn(0f, 1f)
                            alpha = 1f - 0.85f * norm
                            val s = 1f - 0.30f * norm
                            scaleX = s; scaleY = s
                            // Signed tilt of -18 degrees per row height of offset, so rows above
                            // and below the center lean in opposite directions.
                            rotationX = -18f * ((itemCenter - viewportCenter) / info.size)
                        },
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Dialog mit zwei Walzen (Stunde, Minute) im 24-Stunden-Format.
 * Immer zweistellig, LTR.
 */
@Composable
fun TimeWheelDialog(
    hour: Int,
    minute: Int,
    onDismiss: () -> Unit,
    onPick: (Int, Int) -> Unit,
) {
    // remember has no keys, so later changes to hour or minute do not reset these values while the
    // dialog stays composed.
    var h by remember { mutableIntStateOf(hour) }
    var m by remember { mutableIntStateOf(minute) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onPick(h, m) }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        text = {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // Kept left-to-right so hours stay left of minutes in right-to-left layouts.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // "%02d" pads to two digits, so 7 shows as "07".
                    Wheel(24, h, { "%02d".format(it) }, { h = it }, modifier = Modifier.weight(1f))
                    Text(":", fontSize = 24.sp, textAlign = TextAlign.Center, modifier = Modifier.width(12.dp))
                    Wheel(60, m, { "%02d".format(it) }, { m = it }, modifier = Modifier.weight(1f))
                }
            }
        },
    )
}
