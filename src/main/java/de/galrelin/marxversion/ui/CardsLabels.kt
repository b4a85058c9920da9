/*
 * Supplies the button contents for verse cards as composable lambdas with a RowScope receiver, the
 * type a Material 3 button's content slot takes.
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

import de.galrelin.marxversion.R

internal val cardsBookTextButton: @Composable RowScope.() -> Unit = {
  Text(
    text = "📖"
  )
}

/**
 * The icon has no content description because the following Text carries the label. The leading
 * space in that Text separates the word from the 18 dp icon.
 */
internal val cardsShareButton: @Composable RowScope.() -> Unit = {
  Icon(
    painter = painterResource(id = R.drawable.ic_share),
    contentDescription = null,
    modifier = Modifier
      .size(size = 18.dp)
  )
  Text(
    text = " ".plus(other = tr(de = "Teilen", en = "Share"))
  )
}

internal val cardsAmenOutlined: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(de = "Amen ☭", en = "Amen ☭")
  )
}
