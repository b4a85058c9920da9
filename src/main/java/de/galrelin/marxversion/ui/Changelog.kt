/*
 * Holds the app's release history as a list of version, date and item entries, and renders it as a
 * collapsible "what's new" section. ReleaseNotes keeps one remembered flag that decides whether
 * the first two entries or all of them are shown. It reads the running build's version name to do
 * two things. It flags builds whose name contains "-dev.", and it highlights every entry that
 * matches the installed version.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.galrelin.marxversion.BuildConfig
import de.galrelin.marxversion.data.T
import de.galrelin.marxversion.data.f

/**
 * Entries run newest version first, and the collapsed view takes the first two, so a new release
 * belongs at the top. Each version string is matched against the build's version name, either
 * exactly or as the prefix of a dev name.
 */
val RELEASES = listOf(
    Release("0.6.0", "2026-11-04", listOf(
        T("💬 Kommentare unter jeder Buchseite — Name erst beim ersten Kommentar, eigene lange drücken = löschen", "💬 Comments under every book page — name only at your first comment, hold your own = delete"),
        T("👥 Mitlesen (an): „34× gelesen“ pro Seite + „Heute lesen 12 mit“", "👥 Read along (on): “read 34×” per page + “12 reading along today”"),
        T("🌅 Teilen aus dem Buch zeigt genau den Absatz, den du liest", "🌅 Sharing from the book shows exactly the paragraph you read"),
        T("📉 Krise! in allen Sprachen · 📜 diese Seite hier", "📉 Crisis! in every language · 📜 this page right here"),
    )),
    Release("0.5.2", "2026-11-03", listOf(T("🔗 Neue Adresse: app.example/oh-my-marx", "🔗 New address: app.example/oh-my-marx"))),
    Release("0.5.1", "2026-11-03", listOf(T("☭ Neuer Name: Oh My Marx", "☭ New name: Oh My Marx"))),
    Release("0.5.0", "2026-11-03", listOf(
        T("🃏 Start = Kartenstapel: wischen für frühere Losungen, Teilen + Amen direkt darunter", "🃏 Home = card deck: swipe for earlier verses, Share + Amen right below"),
        T("📖 Das Buch: echte MEW-Seiten, altes Papier, umblättern", "📖 The book: real MEW pages, old paper, page turns"),
        T("📳 Schütteln = Krise (rot, laut, eigene Karte) · ☭-Wirbel beim Amen", "📳 Shake = crisis (red, loud, its own card) · ☭ swirl on Amen"),
        T("🔖 Doppeltipp = Lesezeichen · Notizen direkt am Absatz", "🔖 Double-tap = bookmark · notes right at the paragraph"),
    )),
    Release("0.4.0", "2026-11-03", listOf(
        T("👆 Gesten: Losung als Stories, zwei Finger = Schrift, runterziehen = Orakel", "👆 Gestures: verse as stories, two fingers = font, pull down = oracle"),
        T("🚀 App-Icon lange drücken = Abkürzungen · Kachel in den Schnelleinstellungen · 🎉 Konfetti", "🚀 Long-press the icon = shortcuts · Quick Settings tile · 🎉 confetti"),
    )),
    Release("0.3.2", "2026-11-03", listOf(T("🌅 Losung bildschirmfüllend · 🔊 Stimmen-Hörprobe · ⏰ 24-Stunden-Rad · 😇 neues Icon", "🌅 Full-screen verse · 🔊 voice samples · ⏰ 24-hour wheel · 😇 new icon"))),
    Release("0.3.1", "2026-11-02", listOf(T("🔊 Heilige Stimmen: Gottvater Marx, Gott, Marx im Lesesaal", "🔊 Holy voices: God the Father Marx, God, Marx in the reading room"))),
    Release("0.3.0", "2026-11-01", listOf(T("🎉 12 Feiertage · 🔥 Streak mit Sabbat-Joker · 🎟️ Stempelkarte · 📱 Widget · 🪝 Hooked-Modus", "🎉 12 holidays · 🔥 streak with Sabbath joker · 🎟️ stamp card · 📱 widget · 🪝 Hooked mode"))),
    Release("0.2.0", "2026-10-31", listOf(T("🌍 7 Sprachen · 🌅 tägliche Losung · Testmodus", "🌍 7 languages · 🌅 daily verse · test mode"))),
)

@Composable
fun ReleaseNotes() {
    // Starts collapsed, and the value survives recomposition through remember.
    var expanded by remember { mutableStateOf(false) }
    // For example, "0.6.0-dev.3" counts as a dev build, while "0.6.0" does not.
    val dev = BuildConfig.VERSION_NAME.contains("-dev.")
    Text(tr("📜 Was ist neu", "📜 What's new"), fontWeight = FontWeight.Bold)
    if (dev) Text(f(tr("🧪 Dev-Build %s — neuer als jede Release, ungetestet", "🧪 Dev build %s — newer than any release, untested"), BuildConfig.VERSION_NAME), color = Red, fontSize = 12.sp)
    // take(2) returns the whole list if it holds fewer than two entries.
    val list = if (expanded) RELEASES else RELEASES.take(2)
    list.forEach { r ->
        // highlight the release that is installed (a dev build counts as its base version)
        val mine = BuildConfig.VERSION_NAME == r.version || (dev && BuildConfig.VERSION_NAME.startsWith(r.version))
        // The tint goes between the two paddings. The 4dp vertical gap stays outside the rounded
        // gold box, and the 6dp padding sits inside it, so text never touches the box edge. A dev
        // name such as "0.6.0-dev.3" starts with "0.6.0", so that entry gets the tint.
        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp).then(
            if (mine) Modifier.background(Gold.copy(alpha = .16f), RoundedCornerShape(8.dp)) else Modifier
        ).padding(6.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Text("v${r.version}", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                // The date and, for the installed entry, the "you have this" marker share one
                // smaller text in the theme's secondary colour, beside the bold version.
                Text("  ·  ${r.date}${if (mine) "  ·  " + tr("⬅ du hast diese", "⬅ you have this") else ""}", color = MaterialTheme.colorScheme.secondary, fontSize = 12.sp)
            }
            // Items become bullets in the order they are listed for the release.
            r.items.forEach { Text("• ${tr(it)}", fontSize = 13.sp) }
        }
    }
    // With two or fewer releases, the collapsed view already shows everything, so no toggle is
    // drawn.
    if (RELEASES.size > 2)
        // clickable comes before padding, so the padded area also takes taps. Each tap flips
        // expanded, and the section recomposes with either the full or the two-entry list.
        Text(if (expanded) tr("weniger ⬆", "less ⬆") else tr("alle Versionen ⬇", "all versions ⬇"), color = Blue, fontSize = 12.sp,
            modifier = Modifier.clickable { expanded = !expanded }.padding(vertical = 4.dp))
}
