/*
 * Holds two text-button labels for the mine screen, each giving German and English wording to tr
 * inside a RowScope content slot.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val mineSaveTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(de = "Speichern", en = "Save")
  )
}

internal val mineHookedExplainedTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(de = "📖 Hooked erklärt ➡", en = "📖 Hooked explained ➡")
  )
}
