/*
 * Draws the button row at the bottom of the card dialog as a composable function object that takes
 * the primary colour. With shareOnly set, the row holds only a wide share-as-image button and a
 * close button. Otherwise it holds share, read-aloud and copy controls, a chapter button when
 * openChapter is given, and then either an Amen button or a close glyph. The share and speak click
 * lambdas are remembered against their inputs, so recompositions reuse them until one of those
 * inputs changes. Button labels come from the per-language maps in L, looked up by lang.
 */
package de.galrelin.marxversion.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.galrelin.marxversion.R
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.data.Verse

/* ═════════ Share-Card: Buttonleiste des Karten-Dialogs ═════════ */

internal class CardDialogButtons(
    private val shareOnly: Boolean,
    private val context: Context,
    private val bitmap: ImageBitmap,
    private val lang: Lang,
    private val quote: String,
    private val reference: String,
    private val shareTitle: String,
    private val onDismiss: () -> Unit,
    private val speaker: Speaker,
    private val persona: Persona,
    private val openChapter: ((kap: String, id: String) -> Unit)?,
    private val verse: Verse,
    private val onAmen: (() -> Unit)?,
) : @Composable (Color) -> Unit {
    @Composable
    override fun invoke(primary: Color) {
        if (shareOnly) {
            // Nur Teilen und Schließen
            Row(
                Modifier.fillMaxWidth().padding(top = 8.dp),
                Arrangement.Start,
                Alignment.CenterVertically,
            ) {
                // The bitmap is converted only when the button is clicked, not during composition.
                // The shared text is the quoted quote, a dash with the attribution and reference,
                // and then APP_NAME on its own line.
                val share = remember(context, bitmap, lang, quote, reference, shareTitle) {
                    { shareCard(context, bitmap.asAndroidBitmap(), lang.quote(quote) + " — Karl Marx, $reference\n$APP_NAME", shareTitle) }
                }
                // The weight of 1f lets the share button take all free width, which pushes the
                // close button to the right end.
                Button(share, Modifier.weight(1f)) {
                    // The double bang throws a NullPointerException if lang has no entry in the
                    // map.
                    Text(L.zitatAlsBild[lang]!!)
                }
                TextButton(onDismiss) { Text(tr("Schließen", "Close")) }
            }
        } else {
            // Teilen, Vorlesen, Kopieren, optional Kapitel und Amen/Schließen
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.SpaceEvenly,
                Alignment.CenterVertically,
            ) {
                val share = remember(context, bitmap, lang, quote, reference, shareTitle) {
                    { shareCard(context, bitmap.asAndroidBitmap(), lang.quote(quote) + " — Karl Marx, $reference\n$APP_NAME", shareTitle) }
                }
                TextButton(share) {
                    Icon(painterResource(R.drawable.ic_share), null, Modifier.size(18.dp), tint = primary)
                    Text(" " + tr("Teilen", "Share"), color = primary)
                }
                // Keyed on every value the call reads, so a changed quote, language or persona
                // produces a fresh lambda.
                val speak = remember(speaker, quote, lang, persona) { { speaker.say(quote, lang, persona) } }
                TextButton(speak) {
                    // The tint is read from speaker.speaking during composition, so it changes
                    // only when this row recomposes.
                    Icon(
                        painterResource(R.drawable.ic_volume), null, Modifier.size(22.dp),
                        // Rot, solange vorgelesen wird
                        tint = if (speaker.speaking) Red else primary,
                    )
                }
                // Unlike the shared text, the copied text puts the attribution on a new line and
                // leaves out APP_NAME.
                CopyIcon(lang.quote(quote) + "\n— Karl Marx, $reference", primary)
                // openChapter is a private val, so the null check smart-casts it for the call
                // below.
                if (openChapter != null) {
                    val openBible = remember(openChapter, verse) { { openChapter(verse.kap, verse.id) } }
                    TextButton(openBible) {
                        Text(L.btnZumKapitel[lang]!!)
                    }
                }
                // When onAmen is given it takes the place of the close glyph, and this button does
                // not call onDismiss.
                if (onAmen != null) {
                    Button(onAmen) {
                        Text("${L.amen[lang]!!} ☭")
                    }
                } else {
                    TextButton(onDismiss) {
                        // On a white primary the glyph stays white; on any other primary it is
                        // drawn in Red.
                        Text("☭", color = if (primary == Color.White) primary else Red, fontSize = 22.sp)
                    }
                }
            }
        }
    }
}

/** Beschriftungen der Kartenknöpfe, je Sprache. */
internal object L {
    /**
     * Each map holds seven languages: DE, EN, IT, ES, PT, ZH and AR.
     */
    val zitatAlsBild = mapOf(
        Lang.DE to "Zitat als Bild", Lang.EN to "Quote as image", Lang.IT to "Citazione come immagine",
        Lang.ES to "Cita como imagen", Lang.PT to "Citação como imagem", Lang.ZH to "引文图片", Lang.AR to "الاقتباس كصورة",
    )
    val btnZumKapitel = mapOf(
        Lang.DE to "Zum Kapitel", Lang.EN to "To the chapter", Lang.IT to "Al capitolo",
        Lang.ES to "Al capítulo", Lang.PT to "Ao capítulo", Lang.ZH to "去章节", Lang.AR to "إلى الفصل",
    )
    val amen = mapOf(
        Lang.DE to "Amen", Lang.EN to "Amen", Lang.IT to "Amen",
        Lang.ES to "Amén", Lang.PT to "Amém", Lang.ZH to "阿们", Lang.AR to "آمين",
    )
}
