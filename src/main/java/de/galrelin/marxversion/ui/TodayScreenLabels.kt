/*
 * Supplies the labels used on the today screen. Menu or popup entries are plain composable
 * lambdas, and button contents have a RowScope receiver so they fit a Material 3 button's content
 * slot. The emoji prefixes are part of the string passed to tr, so both languages show the same
 * symbol.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.galrelin.marxversion.R

/**
 * The entries from here through todayResetToday share one shape, a single Text with no receiver,
 * so any slot that takes a plain composable lambda accepts them.
 */
internal val todayHookedExplained: @Composable () -> Unit = {
  Text(
    text = tr(de = "📖 Hooked erklärt", en = "📖 Hooked explained")
  )
}

internal val todayNewVerse: @Composable () -> Unit = {
  Text(
    text = tr(de = "🎲 Neuer Vers", en = "🎲 New verse")
  )
}

internal val todayNotification: @Composable () -> Unit = {
  Text(
    text = tr(de = "🔔 Benachrichtigung", en = "🔔 Notification")
  )
}

internal val todayVersePopup: @Composable () -> Unit = {
  Text(
    text = tr(de = "🌅 Losung-Popup", en = "🌅 Verse popup")
  )
}

internal val todayCelebrationPopup: @Composable () -> Unit = {
  Text(
    text = tr(de = "🎉 Feier-Popup", en = "🎉 Celebration")
  )
}

internal val todayRankUp: @Composable () -> Unit = {
  Text(
    text = tr(de = "🏅 Rang-Aufstieg", en = "🏅 Rank up")
  )
}

internal val todayTimeOfDay: @Composable () -> Unit = {
  Text(
    text = tr(de = "🌅 Tageszeit", en = "🌅 Time of day")
  )
}

internal val todayResetToday: @Composable () -> Unit = {
  Text(
    text = tr(de = "↩️ Heute zurücksetzen", en = "↩️ Reset today")
  )
}

internal val todayPickPlanOutlined: @Composable RowScope.() -> Unit = {
  Text(
    text =
        tr(de = "📚 Leseplan wählen — Kapital in kleinen Hostien", en =
        "📚 Pick a reading plan — Capital in communion-wafer portions")
  )
}

internal val todaySwitchTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(de = "Wechseln", en = "Switch")
  )
}

/**
 * Sets an 18 sp font instead of the inherited text size.
 */
internal val todayDoneButton: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(de = "Tag geschafft! ☭", en = "Day complete! ☭"),
    fontSize = 18.sp
  )
}

internal val todayFlagTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = "☭"
  )
}

/**
 * Emits no UI at all, so placing it in a slot leaves that slot empty.
 */
internal val todayEmptyPopup: @Composable () -> Unit = {
}

/**
 * The icon has no content description because the Text beside it names the action. The two leading
 * spaces, 17 sp text and 20 dp icon make this a larger variant of the card share label.
 */
internal val todayShareButton: @Composable RowScope.() -> Unit = {
  Icon(
    painter = painterResource(id = R.drawable.ic_share),
    contentDescription = null,
    modifier = Modifier
      .size(size = 20.dp)
  )
  Text(
    text = "  ".plus(other = tr(de = "Teilen", en = "Share")),
    fontSize = 17.sp
  )
}

internal val todayStarTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = "☭",
    color = Red,
    fontSize = 24.sp
  )
}

internal val todayBookTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = "📖"
  )
}

internal val todayAmenButton: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(de = "Amen ☭", en = "Amen ☭")
  )
}
