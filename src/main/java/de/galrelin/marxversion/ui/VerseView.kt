/*
 * Renders one verse of Capital and provides the language-aware text helpers it and other screens
 * use. German and English come straight from the data objects, and other languages look up
 * LocalTr, falling back to English and then German. VerseView collects the verse's mark and the
 * settings from AppVm and turns footnote markers into links that open a dialog. Tap, long-press
 * and double-tap drive an action bar for bookmark, note, copy, share card and speech. Remembered
 * flags (footnote, note, actionsOpen, card) decide which editor or dialog is shown, and the pulse
 * Animatable drives the ☭ overlay after a double-tap bookmark.
 */
package de.galrelin.marxversion.ui

import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.galrelin.marxversion.R
import de.galrelin.marxversion.data.Chapter
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.data.Plan
import de.galrelin.marxversion.data.PlanDay
import de.galrelin.marxversion.data.Verse
import kotlinx.coroutines.launch

/** Standard-Referenz für einen Vers (in der App-Sprache). */
@Composable
fun ref(v: Verse): String {
    // With the English labels, id 1.1 on page 49 gives "Capital 1.1 · MEW p. 49". Without a page,
    // the suffix is empty.
    val cap = tr("Kapital", "Capital")
    val page = v.page?.let { " · " + tr("MEW S.", "MEW p.") + " " + it } ?: ""
    return cap + " " + v.id + page
}

/** Vers-Text in der App-Sprache (Deutsch/Englisch). Im englischen Text werden Absatzgrenzen ¶ zu echten Absätzen. */
@Composable
fun verseText(v: Verse): String {
    val l = LocalLang.current
    // Every non-German language gets the English text when it exists, otherwise the German one.
    // Only the spaced form " ¶ " becomes a blank line.
    return if (l != Lang.DE && v.en.isNotBlank()) v.en.replace(" ¶ ", "\n\n") else v.de
}

/** Zitat für Spruchkarte/Teilen in der App-Sprache. */
@Composable
fun verseQuote(v: Verse): String {
    val l = LocalLang.current
    // German never falls back. English falls back to quoteDe when blank. Other languages try the
    // translation map keyed by verse id, then the English-then-German chain.
    val q = when (l) {
        Lang.DE -> v.quoteDe
        Lang.EN -> v.quoteEn.ifBlank { v.quoteDe }
        else -> LocalTr.current?.q?.get(v.id) ?: v.quoteEn.ifBlank { v.quoteDe }
    }
    // leere Kurzfassung → automatischer Auszug aus dem Verstext
    return q.ifBlank { opening(verseText(v)) }
}

/** Sauberer Vorschau-Auszug: Fußnoten-Marker raus, am ersten natürlichen Satzende. */
fun opening(t: String): String {
    // Removes markers such as " [12]" or "[3a]" together with the whitespace before them, then
    // collapses all whitespace to single spaces.
    val c = t.replace(Regex("\\s*\\[\\d+[a-z]?]"), "").replace(Regex("\\s+"), " ").trim()
    // Takes the position just after the first . ! ? ; or : that is followed by whitespace or the
    // end and lies at index 40 or later. Earlier stops are skipped so the excerpt is not too
    // short. With no such stop, the whole text is used.
    val end = Regex("[.!?;:](\\s|$)").findAll(c).map { it.range.first + 1 }.firstOrNull { it >= 40 }
        ?: c.length
    // Example: a first qualifying stop at index 80 yields the first 81 characters. A 300-character
    // text with no stop is cut to 220 characters, then back to the last space, and " …" is added.
    // Empty input yields "".
    return if (end <= 220) c.take(end) else (c.take(220).substringBeforeLast(' ') + " …")
}

/** Andacht-Text in der App-Sprache (Deutsch, Englisch, weitere aus der Übersetzung). */
@Composable
fun andacht(planId: String, idx: Int, d: PlanDay): String {
    val l = LocalLang.current
    // Translated texts are keyed by plan id and day index, e.g. "p1:3". Unlike the title helpers,
    // a blank translation is returned as is.
    return when (l) {
        Lang.DE -> d.andachtDe
        Lang.EN -> d.andachtEn
        else -> LocalTr.current?.a?.get("$planId:$idx") ?: d.andachtEn
    }
}

/** Leserplan/Säule-Titel in der App-Sprache. */
@Composable
fun planTitle(p: Plan): String {
    val l = LocalLang.current
    // A translation entry is a list: index 0 holds the title and index 1 the description (see
    // planDesc). A missing or blank entry falls back to English.
    return when (l) {
        Lang.DE -> p.titleDe
        Lang.EN -> p.titleEn
        else -> LocalTr.current?.plan?.get(p.id)?.getOrNull(0)?.takeIf { it.isNotBlank() } ?: p.titleEn
    }
}

/** Leserplan/Säule-Beschreibung in der App-Sprache. */
@Composable
fun planDesc(p: Plan): String {
    val l = LocalLang.current
    return when (l) {
        Lang.DE -> p.descDe
        Lang.EN -> p.descEn
        else -> LocalTr.current?.plan?.get(p.id)?.getOrNull(1)?.takeIf { it.isNotBlank() } ?: p.descEn
    }
}

/** Kapitel-Titel in der App-Sprache (DE, EN, weitere aus der Übersetzung). */
@Composable
fun chapterTitle(c: Chapter): String {
    val l = LocalLang.current
    // Translated chapter titles are keyed by the chapter's kap value.
    return when (l) {
        Lang.DE -> c.de
        Lang.EN -> c.en
        else -> LocalTr.current?.chap?.get(c.kap) ?: c.en
    }
}

/**
 * Ein Kapital-Vers mit Referenz, antippbaren Fußnoten-Markern und Notiz.
 * Tippen klappt die Aktionsleiste (Lesezeichen, Notiz, Kopieren, Teilen, Vorlesen)
 * auf und zu, lange drücken öffnet sie, Doppeltipp setzt/entfernt das Lesezeichen.
 * [showActions] schaltet Gesten und Leiste ab.
 */
@Composable
fun VerseView(vm: AppVm, v: Verse, speaker: Speaker? = null, showActions: Boolean = true) {
    // Starts as null until the flow emits, so every mark?.… check treats a pending or absent mark
    // as unmarked.
    val mark by vm.mark(v.id).collectAsStateWithLifecycle(initialValue = null)
    val s by vm.settings.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Holds the tapped footnote number. Non-null opens the footnote dialog at the end.
    var footnote by remember { mutableStateOf<String?>(null) }
    // True while the note editor replaces the note display.
    var note by remember { mutableStateOf(false) }
    var actionsOpen by remember { mutableStateOf(false) }   // Aktionsleiste offen (Tipp)
    var card by remember { mutableStateOf(false) }     // Spruchkarte
    val l = LocalLang.current

    val txt = verseText(v)  // auf Deutsch/Englisch = vollständiger Text abschnittsweise
    val r = ref(v)
    // Hint shown when the displayed text is not in the app language. English with a blank English
    // text shows German. Languages with ordinal above 1 are told which of the two full texts they
    // see. Otherwise no hint.
    val sprache = if (l == Lang.EN && v.en.isBlank()) tr("(hier kein englischer Absatz — deutsches Original:)",
            "(no English paragraph here — German original:)")
        else if (l.ordinal > 1 && v.en.isNotBlank()) tr("(Volltext nur auf Deutsch/Englisch — hier: Englisch)",
            "(full text only in German/English — showing English)")
        else if (l.ordinal > 1) tr("(Volltext nur auf Deutsch/Englisch — hier: Deutsch)",
            "(full text only in German/English — showing German)")
        else ""
    // Resolved during composition because the copy click handler runs outside it.
    val copied = tr("📋 kopiert", "📋 copied")

    // Puls-Animation beim Setzen eines Lesezeichens per Doppeltipp
    val pulse = remember { Animatable(1f) }
    val scope = rememberCoroutineScope()
    val haptik = LocalHapticFeedback.current

    // The Box lets the ☭ pulse overlay sit centred over the verse column.
    Box {
    Column(Modifier.fillMaxWidth()
        .clip(RoundedCornerShape(6.dp))
        .background(if (mark?.bookmark == true || mark?.note != null || mark?.highlight != null)
            Gold.copy(alpha = 0.16f) else Color.Transparent)
        .then(when {
            // An open action bar takes precedence over the gold "marked" border.
            actionsOpen -> Modifier.border(1.dp, MaterialTheme.colorScheme.tertiary, RoundedCornerShape(6.dp))
            mark?.bookmark == true || mark?.note != null || mark?.highlight != null ->
                Modifier.border(1.5.dp, Gold.copy(alpha = 0.80f), RoundedCornerShape(6.dp))
            else -> Modifier
        })
        .then(if (showActions) Modifier.combinedClickable(
                onClick = { actionsOpen = !actionsOpen },
                onLongClick = { haptik.performHapticFeedback(
                    HapticFeedbackType.LongPress); actionsOpen = true },
                onDoubleClick = {
                    vm.bookmark(v.id)
                    if (mark?.bookmark != true) {
                        // nur beim Setzen (nicht beim Entfernen) Rückmeldung geben
                        haptik.performHapticFeedback(
                            HapticFeedbackType.LongPress)
                        // mark still holds the value from before the toggle, so the pulse runs
                        // only when bookmarking, not when removing. Snapping to 0 makes the
                        // overlay visible, and animating back to 1 hides it again.
                        scope.launch { pulse.snapTo(0f); pulse.animateTo(1f) }
                    }
                })
            else Modifier)
        .padding(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(r, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.secondary,
                modifier = Modifier.weight(1f))
            if (mark?.bookmark == true)
                // Bookmark icon next to the reference, shown only while bookmarked.
                Icon(painterResource(R.drawable.ic_bookmark), null, Modifier.size(14.dp), tint = Red)
        }
        if (sprache.isNotBlank()) Text(sprache, fontSize = 11.sp, color = Color.Gray)

        // Fußnoten-Marker [1] … als antippbare Links
        val annotated = buildAnnotatedString {
            // Captures digits with an optional lowercase letter, e.g. "[12a]" gives "12a".
            val re = Regex("\\[(\\d+[a-z]?)]")
            var last = 0
            for (m in re.findAll(txt)) {
                // Copies the plain text between the previous marker and this one.
                append(txt.substring(last, m.range.first))
                val num = m.groupValues[1]
                val link = LinkAnnotation.Clickable(
                    tag = "fn$num",
                    styles = TextLinkStyles(
                        SpanStyle(color = Red, fontWeight = FontWeight.Bold)),
                    linkInteractionListener = remember(num) {
                        // Tapping a marker stores its number, which opens the footnote dialog.
                        LinkInteractionListener { footnote = num }
                    })
                withLink(link) { append("[${num}]") }
                // Continues after the closing bracket. After the loop, the tail is appended, so
                // text without markers passes through unchanged.
                last = m.range.last + 1
            }
            append(txt.substring(last))
        }
        // Schriftgröße und Zeilenhöhe nach Lese-Skalierung
        val k = LocalReadScale.current
        // Example: a read scale of 1.25 gives 20sp text with 28.75sp line height.
        Text(annotated, fontSize = (16 * k).sp, fontFamily = FontFamily.Serif,
            lineHeight = (23 * k).sp)

        if (note) {
            // Seeded once from the saved note when the editor opens. Later mark emissions do not
            // overwrite typed text.
            var n by remember { mutableStateOf(mark?.note ?: "") }
            val fr = remember { FocusRequester() }
            LaunchedEffect(Unit) { fr.requestFocus() }   // Tastatur sofort da
            OutlinedTextField(n, { n = it }, Modifier.fillMaxWidth().padding(top = 6.dp)
                .focusRequester(fr),
                placeholder = { Text(tr("Notiz", "Note")) },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences),
                minLines = 2)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top) {
                TextButton({ note = false }) { Text(tr("Abbrechen","Cancel")) }
                // Saves the current field text and closes the editor. Cancel closes it without
                // calling vm.
                TextButton({ vm.note(v.id, n); note = false }) { Text(tr("Speichern","Save")) }
            }
        } else {
            mark?.note?.let {
                // The saved note is shown under the verse. Tapping it reopens the editor only when
                // actions are enabled.
                Text("\u270D\uFE0F $it", color = MaterialTheme.colorScheme.secondary,
                    fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp)
                        .then(if (showActions) Modifier.clickable { note = true } else Modifier))
            }
        }
        if (showActions && actionsOpen) Row(Modifier.fillMaxWidth().padding(top = 6.dp),
            verticalAlignment = Alignment.Top) {
            // Same toggle as the double-tap, but without haptics or pulse.
            Action(if (mark?.bookmark == true) R.drawable.ic_bookmark else R.drawable.ic_bookmark_border,
                tr("Lesezeichen", "Bookmark"), if (mark?.bookmark == true) Red else MaterialTheme.colorScheme.secondary) { vm.bookmark(v.id) }
            Action(R.drawable.ic_note, tr("Notiz", "Note"),
                if (mark?.note != null) Red else MaterialTheme.colorScheme.secondary) { note = !note }
            Action(R.drawable.ic_copy, tr("Kopieren", "Copy")) {
                // Copies the verse as displayed, footnote markers included, followed by an
                // attribution line with the reference.
                copyText(ctx, l.quote(txt) + "\n— Karl Marx, " + r)
                Toast.makeText(ctx, copied, Toast.LENGTH_SHORT).show()
            }
            // Opens the verse card dialog below.
            Action(R.drawable.ic_share, tr("Teilen", "Share")) { card = true }
            speaker?.let {
                Action(R.drawable.ic_volume,
                    tr(if (it.speaking) "Stopp" else "Vorlesen", if (it.speaking) "Stop" else "Listen"),
                    if (it.speaking) Red else MaterialTheme.colorScheme.secondary) {
                    // Uses the same language choice as verseText, so speech matches the displayed
                    // text. The voice comes from the persona in settings.
                    it.say(txt, if (l != Lang.DE && v.en.isNotBlank()) Lang.EN else Lang.DE, Persona.of(s.persona))
                }
            }
        }
        if (showActions && (mark?.bookmark == true || mark?.note != null || mark?.highlight != null))
            // Shown under marked verses only while actions are enabled.
            HookNote(Hook.INVESTMENT, s.testMode)
    }
        // At rest pulse is 1, so the overlay is drawn only while the double-tap animation runs.
        if (pulse.value < 1f)
            Text("☭", fontSize = 64.sp, color = Red,
                modifier = Modifier.align(Alignment.Center).graphicsLayer {
                    // Scale grows from 0.4 to 1.8 as pulse goes 0→1; for example, at 0.5 the scale
                    // is 1.1 and alpha is 0.5.
                    scaleX = 0.4f + 1.4f * pulse.value; scaleY = scaleX
                    alpha = 1f - pulse.value   // blendet mit wachsender Größe aus
                })
    }

    // The share text strips footnote markers and whitespace the same way opening does, but without
    // truncating.
    if (card) CardDialog(vm, v, tr("🌅 Spruchkarte", "🌅 Verse card"), null, onClose = { card = false },
        fullText = true,
        shareText = txt.replace(Regex("\\s*\\[\\d+[a-z]?]"), "").replace(Regex("\\s+"), " ").trim())

    footnote?.let { num ->
        val fn = vm.content.note(v.kap, num)
        AlertDialog(
            onDismissRequest = { footnote = null },
            confirmButton = { TextButton({ footnote = null }) { Text("OK") } },
            title = { Text(tr("Fußnote", "Footnote") + " $num") },
            text  = { Text(
                if (fn == null) "?" else (if (l != Lang.DE && fn.en.isNotBlank()) fn.en else fn.de),
                fontFamily = FontFamily.Serif) })
    }
}

@Composable
private fun RowScope.Action(icon: Int, label: String, tint: Color = MaterialTheme.colorScheme.secondary,
    onClick: () -> Unit) {
    // Each action takes an equal share of the bar's width. The label also serves as the icon's
    // content description.
    Column(Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick)
        .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(painterResource(icon), label, Modifier.size(22.dp), tint = tint)
        Text(label, fontSize = 10.sp, maxLines = 1,
            color = MaterialTheme.colorScheme.secondary)
    }
}

@Composable
fun SectionTitle(text: String) {
    // Bold, primary-coloured heading with extra space above it.
    Text(text, fontWeight = FontWeight.Bold, fontSize = 15.sp, color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp))
}

/**
 * Vertical gap made from top padding on an empty Spacer, 12dp by default.
 */
@Composable fun Gap(dp: Int = 12) { Spacer(Modifier.padding(top = dp.dp)) }
