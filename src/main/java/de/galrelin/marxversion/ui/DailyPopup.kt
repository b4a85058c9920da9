package de.galrelin.marxversion.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.galrelin.marxversion.R
import de.galrelin.marxversion.data.f
import de.galrelin.marxversion.logic.Feast
import de.galrelin.marxversion.readlist.Session
import java.time.LocalDate

// Wie weit die Stories zurückreichen (heute + 6 Tage)
private const val STORIES = 6

/**
 * Losung-Popup als Vollbild-Story: Tipp links/rechts = älter/neuer, halten = Vorlesen pausieren,
 * nach oben wischen = Amen (nur heute, solange offen), nach unten = schließen.
 */
@Composable
fun DailyPopup(
    vm: AppVm, feast: Feast?, colors: IntArray, reroll: Int, doneToday: Boolean, hooks: Boolean,
    speaker: Speaker, persona: Persona, openChapter: (String, String) -> Unit, onAmen: (String) -> Unit,
) {
    val ctx = LocalContext.current
    val lang = LocalLang.current
    val back = Session.back
    val day = LocalDate.now().minusDays(back.toLong())
    val fe = if (back == 0) feast else Feast.on(day)
    val v = (if (back == 0) vm.verseOfDay(reroll, feast) else vm.losungOn(day)) ?: return
    val q = verseQuote(v); val r = ref(v)
    val bmp = remember(v.id, lang, q, fe) { cardBitmap(ctx, q, r, lang, fe) }
    val close = { vm.popupDone(); Unit }
    val amen = if (back == 0 && !doneToday) ({ onAmen(v.id) }) else null
    val held = remember { mutableStateOf(false) }
    val rtl = lang.rtl
    val tap = remember(back, rtl) {
        TapGestureHandler(speaker, held, rtl,
            if (back < STORIES) ({ Session.back++ }) else null,
            if (back > 0) ({ Session.back-- }) else null)
    }
    val swipeMin = with(LocalDensity.current) { 80.dp.toPx() }
    val haptic = LocalHapticFeedback.current
    val swipe = remember(v.id, amen != null) { VerticalSwipeHandler(swipeMin, amen, haptic, close) }
    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            Modifier.fillMaxSize()
                .background(Brush.verticalGradient(colors.map { Color(it) }))
                .pointerInput(tap, tap).pointerInput(swipe, swipe),
        ) {
            Column(Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text(if (back == 0) tr("Heute", "Today") else f(tr("vor %d Tagen", "%d days ago"), back),
                    color = Color.White)
                Image(bmp.asImageBitmap(), q, Modifier.fillMaxWidth().aspectRatio(0.8f).padding(vertical = 12.dp))
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
                    TextButton({ close(); openChapter(v.kap, v.id) }, content = todayBookTextButton)
                    TextButton({ speaker.say(q, lang, persona) }) {
                        Icon(painterResource(R.drawable.ic_volume), tr("Vorlesen", "Listen"), Modifier.size(22.dp),
                            tint = if (speaker.speaking) Red else Color.White)
                    }
                    val shareTitle = tr("Spruchkarte teilen", "Share verse card")
                    Button({ shareCard(ctx, bmp, "${lang.quote(q)} — Karl Marx, $r\n$APP_NAME", shareTitle) },
                        content = todayShareButton)
                    // Amen ersetzt das Schließen, solange heute offen ist
                    if (amen != null) Button(amen, colors = ButtonDefaults.buttonColors(containerColor = Red),
                        content = todayAmenButton)
                    else TextButton(close, content = todayStarTextButton)
                }
                HookNote(Hook.POPUP, hooks)
            }
        }
    }
}
