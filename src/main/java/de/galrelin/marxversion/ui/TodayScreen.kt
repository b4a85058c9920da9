package de.galrelin.marxversion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.galrelin.marxversion.data.T
import de.galrelin.marxversion.data.f
import de.galrelin.marxversion.logic.CARD
import de.galrelin.marxversion.logic.Cell
import de.galrelin.marxversion.logic.DayTime
import de.galrelin.marxversion.logic.Feast
import de.galrelin.marxversion.logic.NERVT
import de.galrelin.marxversion.logic.cardJustFilled
import de.galrelin.marxversion.logic.cardsDone
import de.galrelin.marxversion.logic.chain
import de.galrelin.marxversion.logic.marxoskop
import de.galrelin.marxversion.logic.readingDays
import de.galrelin.marxversion.logic.stampCard
import de.galrelin.marxversion.logic.streakInfo
import de.galrelin.marxversion.logic.today
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.launch

/** Beschriftungen der Marxoskop-Auswahl, je NERVT-Schlüssel. */
private val NERVT_LABEL = mapOf(
    "chef" to T("😤 Der Chef", "😤 The boss"),
    "ueberstunden" to T("⏰ Überstunden", "⏰ Overtime"),
    "lohn" to T("💸 Der Lohn", "💸 Wages"),
    "miete" to T("🏠 Die Miete", "🏠 Rent"),
    "konsum" to T("🛍️ Konsum", "🛍️ Shopping"),
    "ki" to T("🤖 KI & Maschinen", "🤖 AI & machines"),
    "krise" to T("📉 Die Krise", "📉 The crisis"),
)

/** Heute: Gruß, Karten-Deck, Kette + Stempelkarte, Leseplan, Marxoskop, Testknöpfe und der Losung-Popup. */
@Composable
fun TodayScreen(vm: AppVm, askNotif: () -> Unit, openChapter: (String, String) -> Unit, pickPlan: () -> Unit) {
    val s by vm.settings.collectAsStateWithLifecycle()
    val ready by vm.prefsReady.collectAsStateWithLifecycle()
    val days by vm.days.collectAsStateWithLifecycle()
    val extras by vm.extraCards.collectAsStateWithLifecycle()
    val reroll by vm.reroll.collectAsStateWithLifecycle()
    val jump by vm.homeJump.collectAsStateWithLifecycle()
    val crowd by vm.crowd.collectAsStateWithLifecycle()
    val fp by vm.feastPreview.collectAsStateWithLifecycle()
    val tp by vm.timePreview.collectAsStateWithLifecycle()
    val pop by vm.popRequest.collectAsStateWithLifecycle()
    val openHooked = LocalOpenHooked.current
    val speaker = rememberSpeaker()
    val persona = Persona.of(s.persona)
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()

    var oracle by remember { mutableStateOf(false) }
    var flash by remember { mutableStateOf(false) }
    var swoosh by remember { mutableStateOf(false) }
    var confetti by remember { mutableStateOf(false) }
    var rankUp by remember { mutableStateOf(false) }

    // Vorschau (Testmodus) vor echtem Datum/Uhrzeit
    val feast = fp ?: Feast.on(LocalDate.now())
    val time = tp ?: DayTime.at(LocalTime.now().hour)
    val colors = feast?.colors ?: time.colors
    val doneToday = days.any { it.date == today() }
    val total = readingDays(days)
    val (streak, rests) = streakInfo(days)
    val card = stampCard(total)

    // Ein Tag mehr: füllt er eine Karte, gibt's Konfetti und einen Rang (= volle Karten) mehr
    fun stamped() { if (cardJustFilled(total + 1)) { confetti = true; rankUp = true } }
    val amen: (String) -> Unit = { id -> vm.amen(id); swoosh = true; stamped() }
    fun pick(key: String) {
        oracle = false
        marxoskop(vm.content.verses, key)?.let { vm.addCard(CardItem(it, CardItem.Kind.ORAKEL)) }
        scope.launch { scrollOracleCardToTop(scroll) }
    }
    fun krise() {
        flash = true
        marxoskop(vm.content.verses, "krise")?.let { vm.addCard(CardItem(it, CardItem.Kind.KRISE)) }
        scope.launch { scrollKriseCardToTop(scroll) }
    }

    LaunchedEffect(s.community) { if (s.community) refreshCrowdInScope(vm) }
    // App-Shortcuts: Orakel/Krise einmal ausführen, dann die Anfrage löschen
    LaunchedEffect(pop) {
        when (pop) { "oracle" -> oracle = true; "krise" -> krise() }
        if (pop != null) vm.popRequest.value = null
    }
    ShakeDetector { krise() }

    PullToRefreshBox(isRefreshing = false, onRefresh = { oracle = true }, modifier = Modifier.fillMaxSize()) {
    Column(Modifier.fillMaxSize().verticalScroll(scroll).padding(horizontal = 16.dp)) {
        // Kopf: Gruß und Farben der Tageszeit oder des Festtags
        Column(Modifier.fillMaxWidth().padding(top = 12.dp).clip(RoundedCornerShape(12.dp))
            .background(Brush.horizontalGradient(colors.map { Color(it) })).padding(12.dp)) {
            Text(feast?.let { "${it.emoji} ${tr(it.greet)}" } ?: tr(time.greet),
                color = Color.White, fontWeight = FontWeight.Bold)
            crowd?.takeIf { s.community }?.let {
                Text(f(tr("👥 %d lesen heute mit · 🙏 %d Amen", "👥 %d reading along today · 🙏 %d amens"),
                    it.readers, it.amens), color = Color.White, fontSize = 13.sp)
            }
        }
        HookNote(Hook.DAYTIME, s.testMode)
        if (feast != null) HookNote(Hook.FEAST, s.testMode)
        if (s.community) HookNote(Hook.SOCIAL, s.testMode)
        Gap()

        val v = vm.verseOfDay(reroll, feast)
        val todayCard = remember(v, feast) { v?.let { CardItem(it, CardItem.Kind.TODAY, 0, feast) } }
        CardCarousel(vm, extras, todayCard, doneToday, speaker, persona, jump, openChapter) { amen(it.id) }
        HookNote(Hook.VARIABLE, s.testMode)
        HookNote(Hook.SHARE, s.testMode)
        if (doneToday) HookNote(Hook.NEXT, s.testMode)

        // Kette der letzten 14 Tage und Stempelkarte
        SectionTitle(f(tr("🔥 %d Tage Kette", "🔥 %d-day chain"), streak))
        Row {
            chain(days).forEach { c ->
                Text(when (c) { Cell.DONE -> "☭"; Cell.REST -> "☕"; Cell.EMPTY -> "○" },
                    color = if (c == Cell.DONE) Red else MaterialTheme.colorScheme.secondary,
                    modifier = Modifier.weight(1f), fontSize = 16.sp)
            }
        }
        if (rests.isNotEmpty()) Text(tr("☕ Ruhetag — die Kette hält.", "☕ Rest day — the chain holds."), fontSize = 12.sp)
        HookNote(Hook.STREAK, s.testMode)
        HookNote(Hook.SABBATH, s.testMode)
        SectionTitle(f(tr("🎫 Stempelkarte %d — noch %d Stempel", "🎫 Stamp card %d — %d stamps to go"), card.no, card.left))
        Row {
            repeat(CARD) { i ->
                Text(if (i < card.gift) "🎁" else if (i < card.filled) "☭" else "○", color = Red,
                    modifier = Modifier.weight(1f), fontSize = 18.sp)
            }
        }
        Text(f(tr("📅 %d Lesetage", "📅 %d reading days"), total), fontSize = 13.sp)
        HookNote(Hook.STAMPS, s.testMode)
        HookNote(Hook.TINY, s.testMode)

        // Aktiver Leseplan: heutiger Tag ab Startdatum
        val plan = s.activePlan?.let { vm.content.plan(it) }
        if (plan == null) {
            Gap()
            OutlinedButton(pickPlan, Modifier.fillMaxWidth(), content = todayPickPlanOutlined)
        } else {
            val idx = s.planStart?.let { ChronoUnit.DAYS.between(LocalDate.parse(it), LocalDate.now()).toInt() } ?: 0
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    SectionTitle("${plan.emoji} ${planTitle(plan)}")
                    Text(f(tr("Tag %d von %d", "Day %d of %d"), idx + 1, plan.days.size), fontSize = 12.sp)
                }
                TextButton(pickPlan, content = todaySwitchTextButton)
            }
            val d = plan.days.getOrNull(idx)
            if (d == null) Text(tr("Plan geschafft! ☭", "Plan complete! ☭"))
            else {
                QuoteText(andacht(plan.id, idx, d), 16)
                d.verseIds.mapNotNull { vm.content.verse(it) }.forEach { VerseView(vm, it, speaker) }
                // Ein Tag wird nur einmal geloggt: nach Amen oder Abhaken ist der Knopf aus
                Button({ vm.dayDone(plan.id, idx + 1, d.verseIds); stamped() }, Modifier.fillMaxWidth(),
                    enabled = !doneToday, content = todayDoneButton)
            }
        }

        // Marxoskop
        Gap()
        OutlinedButton({ oracle = true }, Modifier.fillMaxWidth()) {
            Text(tr("🔮 Marxoskop: Was nervt dich gerade?", "🔮 Marxoscope: what's bugging you?"))
        }
        HookNote(Hook.FORER, s.testMode)

        // Hooked-/Testmodus
        if (s.testMode) {
            SectionTitle("🧪 Hooked")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                AssistChip(openHooked, todayHookedExplained)
                AssistChip({ vm.reroll.value++ }, todayNewVerse)
                AssistChip({ askNotif(); vm.testNotifNow() }, todayNotification)
                AssistChip({ vm.forcePopup.value = true }, todayVersePopup)
                AssistChip({ vm.testNextFeast(); confetti = true }, todayCelebrationPopup)
                AssistChip({ rankUp = true }, todayRankUp)
                AssistChip({ vm.testNextTime() }, todayTimeOfDay)
                AssistChip({ vm.testUndoDay() }, todayResetToday)
            }
        }
        Gap(24)
    }
    }

    if (oracle) AlertDialog(
        onDismissRequest = { oracle = false },
        confirmButton = todayEmptyPopup,
        title = { Text(tr("🔮 Was nervt dich gerade?", "🔮 What's bugging you?")) },
        text = {
            Column {
                NERVT.keys.forEach { k -> TextButton({ pick(k) }) { Text(tr(NERVT_LABEL.getValue(k))) } }
            }
        },
    )
    if (rankUp) AlertDialog(
        onDismissRequest = { rankUp = false },
        confirmButton = { TextButton({ rankUp = false }, content = todayFlagTextButton) },
        title = { Text(f(tr("🏅 Rang %d!", "🏅 Rank %d!"), cardsDone(total))) },
        text = { Text(tr("Jede volle Stempelkarte hebt dich einen Rang höher.", "Every full stamp card lifts you one rank.")) },
    )
    // Losung-Popup: bis er heute gesehen wurde
    if (ready && s.popupSeen != today())
        DailyPopup(vm, feast, colors, reroll, doneToday, s.testMode, speaker, persona, openChapter, amen)
    if (swoosh) SickleSwoosh { swoosh = false }
    if (confetti) Confetti { confetti = false }
    if (flash) KriseFlash { flash = false }
}
