/*
 * Supplies the verse view's note placeholder, a save-button label, and two hammer-and-sickle
 * labels that differ only in font size, 18 sp and 20 sp.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val verseNotePlaceholder: @Composable () -> Unit = {
  Text(
    text = tr(de = "Deine Randnotiz …", en = "Your margin note …")
  )
}

/**
 * Uses the default text color, unlike the red variants in the comments, today and wheel label
 * files.
 */
internal val verseStarIcon: @Composable RowScope.() -> Unit = {
  Text(
    text = "☭",
    fontSize = 18.sp
  )
}

internal val verseSaveTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(de = "Speichern", en = "Save")
  )
}

internal val verseStar20: @Composable RowScope.() -> Unit = {
  Text(
    text = "☭",
    fontSize = 20.sp
  )
}
