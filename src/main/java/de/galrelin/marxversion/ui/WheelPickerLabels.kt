/*
 * Supplies the wheel picker's OK button label, which is the same text in both languages, and a red
 * 22 sp symbol label.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val wheelOkTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = "OK"
  )
}

internal val wheelRedStar: @Composable RowScope.() -> Unit = {
  Text(
    text = "☭",
    color = Red,
    fontSize = 22.sp
  )
}
