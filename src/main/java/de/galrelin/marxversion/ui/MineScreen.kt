/*
 * Two Compose screens that read state flows from AppVm and send user actions back through its
 * methods. MineScreen shows counts of the user's marks, then one row per mark with its verse link,
 * highlight dot, bookmark and note, plus an inline note editor whose Save button calls vm.note.
 * SettingsScreen shows switches and chips that call the view-model setters (notification, persona,
 * community, test mode), then static release and about text. Only UI state is held locally in
 * remember: editing flags, draft text and whether the time wheel is open. Everything persistent
 * comes in through the flows and goes out through vm calls.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.galrelin.marxversion.BuildConfig
import de.galrelin.marxversion.data.f

@Composable fun MineScreen(vm: AppVm, openChapter: (String, String) -> Unit) {
    // collectAsStateWithLifecycle recomposes the screen whenever the marks list changes, and it
    // stops collecting while the lifecycle is below STARTED.
    val marks by vm.marks.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    // The header goes into one fixed item, and each mark follows as its own lazy item, so only
    // visible marks are composed.
    LazyColumn(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        item {
            Text(tr("Mein Kapital", "My Capital"), fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
            // Each count is a separate pass over all marks, and a mark can fall into several of
            // them. A mark with a highlight, a note and a bookmark adds 1 to each of the three
            // numbers, so their sum can exceed marks.size.
            Text(f(tr("%d Markierungen · %d Notizen · %d Lesezeichen", "%d highlights · %d notes · %d bookmarks"),
                marks.count { it.highlight != null }, marks.count { it.note != null }, marks.count { it.bookmark }), fontSize = 13.sp)
            Text(tr("Deine vergegenständlichte Lesearbeit. Unveräußerlich — Export kommt noch.",
                "Your objectified reading labour. Inalienable — export coming."),
                fontSize = 12.sp, color = MaterialTheme.colorScheme.secondary)
            HookNote(Hook.INVESTMENT, settings.testMode)
            // The hint appears only when there are no marks at all; the leading "\n" leaves a
            // blank line above it.
            if (marks.isEmpty()) Text("\n" + tr("Noch nichts akkumuliert. Tipp auf einen Vers ➡ Markieren — ursprüngliche Akkumulation beginnt klein.",
                "Nothing accumulated yet. Tap a verse ➡ Highlight — primitive accumulation starts small."))
        }
        // Keying by verseId ties each item's remembered editing and draft state to its verse, so
        // the state stays with the verse when the list reorders. LazyColumn rejects duplicate
        // keys, so two marks with the same verseId would fail here.
        items(marks, key = { it.verseId }) { m ->
            var editing by remember { mutableStateOf(false) }
            // The remember has no key, so the draft is seeded from m.note once, when the item
            // first enters composition. Later changes to m.note do not overwrite text already in
            // the field.
            var noteText by remember { mutableStateOf(m.note ?: "") }
            // Marks whose verse is unknown are not shown
            val v = vm.content.verse(m.verseId) ?: return@items
            Column(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
                // Navigation and the label below both come from the mark's verse, so the link and
                // its caption always refer to the same verse.
                TextButton(onClick = { openChapter(v.kap, v.id) }, contentPadding = PaddingValues(0.dp)) {
                    Text(ref(v),
                        color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                }
                Row {
                    // The highlight value is an index into HIGHLIGHT_COLORS, which hlColor turns
                    // into an ARGB Int for Color.
                    m.highlight?.let { Text("● ", color = Color(hlColor(it))) }
                    if (m.bookmark) Text("🔖 ")
                    // While editing, the stored note is hidden because the text field shows the
                    // draft instead. The "Bookmarked" label appears only when there is no note to
                    // show.
                    if (m.note != null && !editing) Text(m.note, fontStyle = FontStyle.Italic)
                    else if (!editing && m.bookmark) Text(tr("Lesezeichen gesetzt", "Bookmarked"), fontStyle = FontStyle.Italic)
                }
                // Save passes the verse id and the current draft to vm.note and then closes the
                // editor. The new text reaches the list only through the marks flow.
                if (editing) Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(noteText, { noteText = it }, modifier = Modifier.weight(1f),
                        placeholder = { Text(tr("Dein Marginal-Zettel …", "Your margin note …")) })
                    TextButton({ vm.note(m.verseId, noteText); editing = false }) { Text(tr("sichern ✓", "save ✓")) }
                } else Row {
                    // Edit is offered only for marks that already have a note, so a note cannot be
                    // started from this screen.
                    if (m.note != null) TextButton({ editing = true }) { Text(tr("bearbeiten", "edit")) }
                    // Each tap calls vm.bookmark with the mark's verse id. What that call changes
                    // is decided in the view-model.
                    TextButton({ vm.bookmark(m.verseId) }) { Text(tr("Lesezeichen", "bookmark")) }
                }
                HorizontalDivider(modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant)
            }
        }
    }
}

@Composable fun SettingsScreen(vm: AppVm, askNotifPermission: () -> Unit) {
    val state by vm.settings.collectAsStateWithLifecycle()
    // This flag only controls whether TimeWheelDialog is shown; the dialog is composed after the
    // Column, outside the scrolling content.
    var showTimeWheel by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(tr("Einstellungen", "Settings"), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Gap()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Tägliche Marx-Losung", "Daily Marx verse"), modifier = Modifier.weight(1f))
            // The permission prompt fires only when switching on. setNotif runs right away either
            // way, keeping the stored hour and minute, whatever the user answers to the prompt.
            Switch(state.notifOn, onCheckedChange = { on ->
                if (on) askNotifPermission()
                vm.setNotif(on, state.notifHour, state.notifMinute)
            })
        }
        // tapping the time opens the wheel picker
        Row(Modifier.fillMaxWidth().alpha(if (state.notifOn) 1f else 0.35f)
            .then(if (state.notifOn) Modifier.clickable { showTimeWheel = true } else Modifier)
            .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Uhrzeit", "Time"), modifier = Modifier.weight(1f))
            // %02d pads each part to two digits, so hour 7 and minute 5 show as "07:05".
            Text(f("%02d:%02d", state.notifHour, state.notifMinute), fontSize = 20.sp,
                fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
        }
        HookNote(Hook.TRIGGER, state.testMode)
        HorizontalDivider()

        // persona + voice
        Gap(8)
        Text(tr("🔊 Vorlese-Stimme — antippen = Hörprobe", "🔊 Reading voice — tap = sample"))
        // The speaker, the current language and the sample sentence are captured here, so every
        // chip tap below speaks the same sentence in the active language.
        val speaker = rememberSpeaker()
        val lang = LocalLang.current
        val sample = tr("Das Kapital ist verstorbne Arbeit, die sich nur vampyrmäßig belebt.",
            "Capital is dead labour, that, vampire-like, only lives by sucking living labour.")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // There is one chip per Persona entry. A chip is selected when the stored persona
            // string equals the entry's name, so a stored value matching no entry leaves every
            // chip unselected. A tap both saves the persona and plays the sample with it.
            Persona.entries.forEach { p ->
                FilterChip(selected = state.persona == p.name, onClick = { vm.setPersona(p); speaker.sample(sample, lang, p) },
                    label = { Text(tr(p.label)) })
            }
        }
        Text(tr("Heilig = die Android-Stimme 2–3× in verschiedenen Tonhöhen übereinander (Oktave drunter = Autorität, drüber = Chor) + Kirchenhall, auf dem Handy gerechnet. Erstes Abspielen dauert 1–3 s, danach sofort.",
            "Holy = the Android voice stacked 2–3× at different pitches (octave below = authority, above = choir) + church reverb, computed on the phone. First play takes 1–3 s, then instant."),
            fontSize = 12.sp, color = MaterialTheme.colorScheme.secondary)

        Gap(8)
        HorizontalDivider()
        Gap(8)
        Text(tr("📱 Widget", "📱 Widget"))
        Text(tr("Homescreen lang drücken ➡ Widgets ➡ Oh My Marx: Losung + 🔥 Streak, Farbe wechselt mit der Tageszeit.",
            "Long-press the home screen ➡ Widgets ➡ Oh My Marx: daily verse + 🔥 streak, colour changes with the time of day."),
            fontSize = 12.sp, color = MaterialTheme.colorScheme.secondary)
        HookNote(Hook.WIDGET, state.testMode)

        // read-along opt-in
        Gap(8)
        HorizontalDivider()
        Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tr("👥 Mitlesen", "👥 Read along"))
                Text(tr("Zeigt, wie oft eine Seite gelesen wurde und wie viele heute Amen sagen. Gesendet wird nur: welche Seite + eine Zufallszahl, die sich jeden Tag ändert. Kein Konto, keine IP gespeichert, der Server vergisst die Zufallszahl am nächsten Tag.",
                    "Shows how often a page was read and how many say Amen today. Sent: only which page + a random number that changes every day. No account, no IP stored, the server forgets the number the next day."),
                    fontSize = 12.sp)
            }
            Switch(state.community, onCheckedChange = { vm.setCommunity(it) })
        }
            // The name flow is collected only while community is on; switching it off removes this
            // block and its remembered editing state.
            if (state.community) {
                val mxName by vm.mxName.collectAsStateWithLifecycle()
                Text(tr("💬 Dazu: unter jeder Buchseite kommentieren. Kommentare sind öffentlich für alle Mitlesenden.",
                    "💬 Plus: comment under every book page. Comments are public to everyone reading along."),
                    fontSize = 12.sp)
            // mxName is a delegated property, so the null check cannot smart-cast it and !! is
            // needed. Keying remember on mxName resets the draft to the new value whenever the
            // server-side name changes.
            if (mxName != null) { var editing by remember { mutableStateOf(false) }; var name by remember(mxName) { mutableStateOf(mxName!!) }
                if (!editing) TextButton({ editing = true }) { Text(f(tr("👤 Dein Name: %s ✏️", "👤 Your name: %s ✏️"), mxName)) }
                else Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(name, { name = it }, singleLine = true, modifier = Modifier.weight(1f))
                    // Save sends the current draft to vm.rename and closes the editor; the shown
                    // name updates only when mxName emits again.
                    TextButton({ vm.rename(name); editing = false }, content = mineSaveTextButton)
                }
            }
        }
        HookNote(Hook.SOCIAL, state.testMode)
        HorizontalDivider()

        // hooked mode
        val openHooked = LocalOpenHooked.current
        Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tr("🪝 Hooked-Modus", "🪝 Hooked mode"))
                Text(tr("Die App erklärt, wie sie dich anfixt: gelbe 🪝-Zettel an jedem Trick, eine Lernseite zu Nir Eyals „Hooked“ + Test-Knöpfe auf „Heute“.",
                    "The app explains how it hooks you: yellow 🪝 notes on every trick, a lesson page on Nir Eyal's “Hooked” + test buttons on “Today”."),
                    fontSize = 12.sp)
            }
            // Test mode also controls the explainer button below, which appears only while the
            // switch is on.
            Switch(state.testMode, { vm.setTestMode(it) })
        }
        // openHooked comes from the LocalOpenHooked composition local, so navigation is provided
        // by an enclosing screen, not by this one.
        if (state.testMode) TextButton(openHooked, content = mineHookedExplainedTextButton)

        // release notes
        HorizontalDivider()
        Gap(8)
        ReleaseNotes()
        Gap(8)
        // about
        HorizontalDivider()
        Gap()
        Text(tr("Über", "About"), fontWeight = FontWeight.Bold)
        // The version string is read from BuildConfig.VERSION_NAME, which the build sets, so it
        // matches the installed build.
        Text("$APP_NAME · " + f(tr("Version %s", "Version %s"), BuildConfig.VERSION_NAME),
            fontSize = 13.sp, color = MaterialTheme.colorScheme.secondary)
        Gap(6)
        Text(tr("Marx lesen wie die Bibel: jeden Tag ein Häppchen Kapital. Und nebenbei ein Lehrbuch, wie Apps Gewohnheiten bauen — schalte den Hooked-Modus ein.",
            "Read Marx like the Bible: a bite of Capital every day. And on the side a textbook on how apps build habits — switch on Hooked mode."), fontSize = 13.sp)
        Gap(6)
        Text(tr("🤖 Stolz gevibecodet mit Claude Code (Anthropic, Claude Opus) — quill hat gewünscht, Claude hat getippt. Seiten-OCR: gemma3 + GLM-OCR, Übersetzungen: Qwen3, alles lokal auf einer RTX 3090 Ti. Entfremdete Arbeit, vollautomatisiert. Die Produktionsmittel gehören trotzdem uns.",
            "🤖 Proudly vibe-coded with Claude Code (Anthropic, Claude Opus) — quill wished, Claude typed. Page OCR: gemma3 + GLM-OCR, translations: Qwen3, all local on an RTX 3090 Ti. Alienated labour, fully automated. The means of production are still ours."), fontSize = 13.sp)
        Gap(6)
        Text(tr("Text: Karl Marx, Das Kapital Bd. 1, 4. Aufl. 1890 (MEW 23, Seitenzahlen = Dietz 1968). Englisch: Moore/Aveling 1887. Gemeinfrei.",
            "Text: Karl Marx, Capital vol. 1, 4th ed. 1890 (MEW 23, page numbers = Dietz 1968). English: Moore/Aveling 1887. Public domain."), fontSize = 13.sp)
        Text(tr("Mechanik: abgeschaut bei Bibel-Apps, erklärt in Nir Eyal, „Hooked“, Kap. 7.",
            "Mechanics: borrowed from bible apps, explained in Nir Eyal, “Hooked”, ch. 7."), fontSize = 13.sp)
        Text(tr("Zitate, Andachten + Übersetzungen (IT · ES · PT · 中文 · عربي): von einem lokalen LLM — Irrtümer vorbehalten, Marx hat immer recht.",
            "Quotes, devotionals + translations (IT · ES · PT · 中文 · عربي): by a local LLM — errors reserved, Marx is always right."), fontSize = 13.sp)
    }

    // the wheel picker — opens when you tap the time
    if (showTimeWheel) TimeWheelDialog(state.notifHour, state.notifMinute,
        onDismiss = { showTimeWheel = false },
        onPick = { h, m -> vm.setNotif(state.notifOn, h, m); showTimeWheel = false })
}

/** Markierungsfarbe: Index in HIGHLIGHT_COLORS → ARGB. */
private fun hlColor(i: Int): Int = HIGHLIGHT_COLORS[i].toArgb()
