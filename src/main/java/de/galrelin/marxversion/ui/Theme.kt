/*
 * Builds the app's fixed light color scheme and palette, and hands the active language and
 * translation table to composables through composition locals. MarxTheme must wrap the content,
 * because tr() and quoted() read the values it provides. It also flips layout direction for
 * right-to-left languages. QuoteText draws quotations in the palette's blue, in serif italic.
 */
package de.galrelin.marxversion.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp

import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.data.Tr
import de.galrelin.marxversion.data.t

val Red = Color(0xFFB3261E)
val Blue = Color(0xFF1F2F4F)
val Gold = Color(0xFFE8B931)
val Paper = Color(0xFFF6EEDC)
/**
 * All four highlight colors use alpha 0x66, about 40% opacity, so text under a highlight stays
 * readable.
 */
val HIGHLIGHT_COLORS = listOf(
    Color(0x66E8B931), // gelb
    Color(0x66E57373), // rot
    Color(0x6681C784), // grün
    Color(0x6664B5F6)  // blau
)

private val scheme = lightColorScheme(
    primary = Red, onPrimary = Color.White,
    secondary = Blue, onSecondary = Color.White,
    tertiary = Gold, background = Paper,
    surface = Color(0xFFFFFBF2), surfaceVariant = Color(0xFFEDE3CC)
)

/** Aktive Sprache + Übersetzungen für alle tr()-Aufrufe im UI. */
val LocalLang = staticCompositionLocalOf { Lang.DE }
/**
 * Outside MarxTheme this is null, so the t extension must accept a null table. Both locals are
 * static, so changing them recomposes the whole provided subtree.
 */
val LocalTr = staticCompositionLocalOf<Tr?> { null }

/** Zweisprachliches String-Pair wählen. */
@Composable
fun tr(de: String, en: String): String {
    return LocalTr.current.t(LocalLang.current, de, en)
}

@Composable
fun tr(p: Pair<String, String>): String = tr(p.first, p.second)

@Composable
fun quoted(s: String): String = LocalLang.current.quote(s)

/** Stellt Sprache, Übersetzungen und Schreibrichtung für den Inhalt bereit. */
@Composable
fun MarxTheme(
    lang: Lang,
    table: Tr?,
    content: @Composable () -> Unit
) {
    // Layout direction comes only from lang.rtl, so mirroring follows the language choice.
    CompositionLocalProvider(
        LocalLang provides lang,
        LocalTr provides table,
        LocalLayoutDirection provides
                if (lang.rtl) LayoutDirection.Rtl
                else LayoutDirection.Ltr
    ) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}

@Composable
fun QuoteText(text: String, size: Int = 22) {
    Text(
        text = text,
        color = Blue,
        fontSize = size.sp,
        fontStyle = FontStyle.Italic,
        fontFamily = FontFamily.Serif,
        lineHeight = (size * 1.35).sp
    )
}
