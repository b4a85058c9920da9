/*
 * Draws a 1080×1350 quote card as a bitmap, then shares it as a PNG or copies text to the
 * clipboard. cardBitmap paints a gradient background, then either a falling chart with a crisis
 * word or an emblem with an optional feast emoji, then the quote, the attribution and the app
 * name. shareCard writes the bitmap it is given to the cache and sends it through a chooser.
 * CopyIcon and copyText cover copying text to the clipboard. rememberSpeaker gives one Speaker per
 * composition and closes it when the composable leaves.
 */
package de.galrelin.marxversion.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.widget.Toast

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import de.galrelin.marxversion.R
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.logic.Feast

import java.io.File
import java.io.FileOutputStream

const val APP_NAME = "Oh My Marx ☭"

// ---- Share-Card-Renderer ----
private val KRISE_COLORS = intArrayOf(0xFF000000.toInt(), 0xFF3A0000.toInt(), 0xFF8E0000.toInt(), 0xFFE53935.toInt())

/**
 * Returns the crisis word for the given language, prefixed with a chart emoji.
 */
fun kriseWord(lang: Lang) = "📉 " + when (lang) {
    Lang.DE -> "KRISE!"; Lang.EN -> "CRISIS!"; Lang.IT -> "CRISI!"
    Lang.ES -> "¡CRISIS!"; Lang.PT -> "CRISE!"; Lang.ZH -> "危机！"; Lang.AR -> "!أزمة"
}

fun cardBitmap(ctx: Context, quote: String, ref: String, lang: Lang, feast: Feast? = null, krise: Boolean = false): Bitmap {
    val w = 1080; val h = 1350
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)
    val bg = Paint()
    // The crisis palette comes first, then the feast's colours, then a fixed default of four
    // colours.
    val grad = when {
        krise -> KRISE_COLORS
        else -> feast?.colors ?: intArrayOf(0xFF2B1B4F.toInt(), 0xFFB3261E.toInt(), 0xFFF29E4C.toInt(), 0xFFFFD98E.toInt())
    }
    // The four stop positions need a colour array of the same length, so feast colours must also
    // have four entries.
    bg.shader = LinearGradient(0f, 0f, 0f, h.toFloat(), grad, floatArrayOf(0f, 0.45f, 0.8f, 1f), Shader.TileMode.CLAMP)
    c.drawRect(0f, 0f, w.toFloat(), h.toFloat(), bg)

    if (krise) {
        // Zackiger Chart-Absturz
        val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = 14f; color = 0x66FFFFFF; strokeJoin = Paint.Join.ROUND
        }
        // Ten (x, y) pairs given as fractions of the width and height. Because y grows downwards,
        // the jagged line falls from 30% to 97% of the height.
        val pts = floatArrayOf(0f, .30f, .12f, .26f, .22f, .34f, .33f, .29f, .45f, .45f, .55f, .40f,
                               .66f, .62f, .78f, .57f, .90f, .85f, 1f, .97f)
        val path = Path().apply { moveTo(pts[0] * w, pts[1] * h); for (i in 2 until pts.size step 2) lineTo(pts[i] * w, pts[i + 1] * h) }
        c.drawPath(path, line)
        val kp = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFFFFFF.toInt(); textSize = 120f
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            setShadowLayer(18f, 0f, 0f, 0xFFFF1744.toInt())
        }
        val kw = kriseWord(lang)
        // Centres the word horizontally: x = 540 − width/2, with the baseline at 190.
        c.drawText(kw, w / 2f - kp.measureText(kw) / 2f, 190f, kp)
    } else {
        // Emblem
        val cx = w / 2f
        val disc = Paint().apply { color = 0xCCFFE9A8.toInt() }
        // With its centre at y 140 and a radius of 170, the disc runs from −30 to 310, so its top
        // is clipped by the card edge.
        c.drawCircle(cx, 140f, 170f, disc)
        ContextCompat.getDrawable(ctx, R.drawable.ic_launcher_fg)?.apply {
            // Bounds 400..680 give a 280 wide icon centred on the 1080 wide card, over the disc.
            setBounds(400, 0, 680, 280); draw(c)
        }
        feast?.let {
            val ep = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 110f }
            // Draws at x 700, just right of the icon, which ends at 680.
            c.drawText(it.emoji, cx + 160f, 190f, ep)
        }
    }

    // Zitat — Box: Schrift schrumpft, bis der Text höchstens die halbe Bildhöhe einnimmt
    val maxTop = h * 0.5f   // max. Texthöhe
    val tp = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC)
        setShadowLayer(8f, 0f, 3f, 0x99000000.toInt())
    }
    // Starts at 64 px. Each pass builds a layout and then drops the size by 4 px.
    var size = 64f; var sl: StaticLayout? = null
    val text = lang.quote(quote)
    do {
        tp.textSize = size
        // A width of 920 leaves 80 px margins, which matches the later translate by 80.
        sl = StaticLayout.Builder.obtain(text, 0, text.length, tp, w - 160)
            .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0f, 1.15f).build()
        size -= 4f
    } while (sl!!.height > maxTop && size > 28f)
    if (sl!!.height > maxTop) { // Kappen: Zeilen passend zur Box begrenzen
        // Uses the average line height. For example, 800 px over 10 lines gives 80 px, so maxLines
        // = 675/80 = 8, and the rest is cut with an ellipsis.
        val lineH = sl!!.height.toFloat() / sl!!.lineCount
        val maxLines = (maxTop / lineH).toInt().coerceAtLeast(1)
        sl = StaticLayout.Builder.obtain(text, 0, text.length, tp, w - 160)
            .setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0f, 1.15f)
            .setMaxLines(maxLines).setEllipsize(TextUtils.TruncateAt.END).build()
    }
    // Centres the quote on 46% of the height (621). The 290 floor keeps it below the emblem or
    // crisis word. For example, a 675 px layout gives 283.5, which is raised to 290.
    val qTop = (h * 0.46f - sl.height / 2f).coerceAtLeast(290f)
    c.save(); c.translate(80f, qTop); sl.draw(c); c.restore()

    // Copies tp, so the attribution keeps the white colour and the shadow.
    val attr = TextPaint(tp).apply { textSize = 40f; typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL) }
    val an = "— Karl Marx, $ref"
    c.drawText(an, w / 2f - attr.measureText(an) / 2f, h * 0.76f, attr)
    attr.textSize = 30f
    c.drawText(APP_NAME, w / 2f - attr.measureText(APP_NAME) / 2f, h - 50f, attr)
    return bmp
}

fun shareCard(ctx: Context, bmp: Bitmap, text: String, chooserTitle: String) {
    // Creates the share folder if it is missing. Each call overwrites the same marx.png.
    val dir = File(ctx.cacheDir, "share").apply { mkdirs() }
    val f = File(dir, "marx.png")
    FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The authority is the package name plus ".files".
    val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".files", f)
    val i = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"; putExtra(Intent.EXTRA_STREAM, uri); putExtra(Intent.EXTRA_TEXT, text)
        // Lets the chosen app read the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    ctx.startActivity(Intent.createChooser(i, chooserTitle))
}

fun copyText(ctx: Context, text: String) {
    // If the clipboard service is null, nothing is copied and no error is raised.
    ctx.getSystemService(ClipboardManager::class.java)
        ?.setPrimaryClip(ClipData.newPlainText("Marx", text))
}

@Composable
fun CopyIcon(text: String, tint: Color = MaterialTheme.colorScheme.secondary) {
    val ctx = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val toast = tr("📋 Kopiert", "📋 Copied")
    IconButton(
        onClick = {
            copyText(ctx, text)
            haptic.performHapticFeedback(HapticFeedbackType.LongPress) // "geklickt"-Gefühl
            // Toast nur vor Android 13
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show()
        },
        modifier = Modifier.size(36.dp),
    ) {
        Icon(painterResource(R.drawable.ic_copy), tr("Kopieren", "Copy"),
            Modifier.size(18.dp), tint = tint)
    }
}

// ---- UI ----
@Composable
fun rememberSpeaker(): Speaker {
    val ctx = LocalContext.current
    // remember keeps one Speaker across recompositions.
    val sp = remember { Speaker(ctx) }
    // Keyed on Unit, so it runs once and closes the Speaker when the composable leaves the
    // composition.
    DisposableEffect(Unit) { onDispose { sp.close() } }
    return sp
}
