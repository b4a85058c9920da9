package de.galrelin.marxversion.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.galrelin.marxversion.data.Verse

/** Spruchkarte als Bild im Dialog; mit [fullText] wird der gelesene Absatz ([shareText]) zur Karte
 *  und nur geteilt, sonst Teilen, Vorlesen, Kopieren und Amen bzw. Schließen. */
@Composable
fun CardDialog(vm: AppVm, v: Verse, title: String, onAmen: (() -> Unit)?, onClose: () -> Unit,
               fullText: Boolean = false, shareText: String? = null) {
    val ctx = LocalContext.current
    val lang = LocalLang.current
    val s by vm.settings.collectAsStateWithLifecycle()
    val speaker = rememberSpeaker()
    val q = if (fullText) shareText ?: verseText(v) else verseQuote(v)
    val r = ref(v)
    val bmp = remember(v.id, lang, q) { cardBitmap(ctx, q, r, lang).asImageBitmap() }
    val shareTitle = tr("Spruchkarte teilen", "Share verse card")
    Dialog(onDismissRequest = onClose) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(Modifier.padding(16.dp)) {
                Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
                Image(bmp, q, Modifier.fillMaxWidth().aspectRatio(0.8f))
                CardDialogButtons(fullText, ctx, bmp, lang, q, r, shareTitle, onClose, speaker,
                    Persona.of(s.persona), null, v, onAmen)(MaterialTheme.colorScheme.primary)
            }
        }
    }
}
