/*
 * Holds the label for a text button on the hooked screen, passing German and English wording to
 * tr.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val hookedShowMeTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(de = "Zeig's mir ➡", en = "Show me ➡")
  )
}
