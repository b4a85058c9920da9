/*
 * Supplies the plans screen's list header and the label for its start button.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Emits a bold 22 sp title, a 13 sp subtitle and then Gap(), all within one lazy list item. The
 * title's 12 dp vertical padding sets the space above and below it.
 */
internal val plansHeader: @Composable LazyItemScope.() -> Unit = {
  Text(
    text = tr(de = "Lesepläne", en = "Reading plans"),
    modifier = Modifier
      .padding(
        vertical = 12.dp
      ),
    fontSize = 22.sp,
    fontWeight = FontWeight.Bold
  )
  Text(
    text =
        tr(de = "Kleine Häppchen statt 800 Seiten. Das Spannende zuerst, die Wertform zuletzt (Althusser-approved).", en =
        "Small bites instead of 800 pages. The exciting bits first, the value-form last (Althusser-approved)."),
    fontSize = 13.sp
  )
  Gap()
}

internal val plansStartButton: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(de = "Plan starten", en = "Start plan")
  )
}
