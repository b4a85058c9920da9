/*
 * Supplies the fixed pieces of the comments UI: an empty-list item for a lazy list, two text-field
 * placeholders and two flag-button labels. Each is a composable lambda stored in a property, and
 * its receiver type decides where it can be placed.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Runs inside a lazy list item. Its color is read from the current theme's secondary color during
 * composition, so it follows theme changes.
 */
internal val commentsEmptyItem: @Composable LazyItemScope.() -> Unit = {
  val text = tr(de = "🌱 Noch nichts hier. Sei die/der Erste!", en =
      "🌱 Nothing here yet. Be the first!")
  val color = MaterialTheme.colorScheme.secondary
  Text(
    text = text,
    modifier = Modifier
      .padding(
        vertical = 16.dp
      ),
    color = color
  )
}

internal val commentsNamePlaceholder: @Composable () -> Unit = {
  Text(
    text = tr(de = "Dein Name hier (z. B. Rosa)", en =
        "Your name here (e.g. Rosa)")
  )
}

internal val commentsPlaceholder: @Composable () -> Unit = {
  Text(
    text = tr(de = "Kommentar …", en = "Comment …")
  )
}

internal val commentsFlagButton: @Composable RowScope.() -> Unit = {
  Text(
    text = "☭"
  )
}

internal val commentsFlagTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = "☭",
    color = Red,
    fontSize = 20.sp
  )
}
