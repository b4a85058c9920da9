/*
 * Shows a horizontally swiped carousel of verse cards and an action row for the card in the
 * middle. Pages are ordered as extras first, then today's card if present, then HISTORY past days.
 * itemAt maps each page index to its CardItem on demand, so a past verse is looked up only when
 * its page is composed. Each page renders its card bitmap off the main thread and shrinks and
 * fades with its distance from the scroll position. The centred card drives speech prerendering
 * and the listen, copy, chapter, share and Amen buttons, while label builds the caption above each
 * card from its kind.
 */
package de.galrelin.marxversion.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import de.galrelin.marxversion.R
import de.galrelin.marxversion.data.f
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.data.Verse
import de.galrelin.marxversion.logic.Feast
import java.time.LocalDate
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Number of past-day pages appended after the extras and today's card, so the oldest page shown is
 * 60 days back.
 */
private const val HISTORY = 60

/** Wisch-Carousel: Extra-Karten, heutige Karte, dann ältere Losungen; springt bei `jump` an den Anfang. */
@Composable
fun CardCarousel(
    vm: AppVm, extras: List<CardItem>, today: CardItem?, doneToday: Boolean,
    speaker: Speaker, persona: Persona, jump: Int,
    openChapter: (String, String) -> Unit, onAmen: (Verse) -> Unit,
) {
    val ctx = LocalContext.current
    val lang = LocalLang.current
    // The page count is fixed up front, so a past day whose verse lookup returns null still takes
    // up a page that renders empty.
    val total = extras.size + (if (today != null) 1 else 0) + HISTORY
    val pager = rememberPagerState(0) { total }

    fun itemAt(i: Int): CardItem? = when {
        i < extras.size -> extras[i]
        today != null && i == extras.size -> today
        else -> {
            // Shifts the index so the first history page is always one day back. With 2 extras and
            // today present, page 3 gives back = 3 - 2 + 0 = 1. Without today, page 2 gives 2 - 2
            // + 1 = 1.
            val back = (i - extras.size + (if (today != null) 0 else 1))
            // The date is recomputed from LocalDate.now() on every call, and the same back count
            // feeds both the verse lookup and the Feast date.
            vm.losungOn(LocalDate.now().minusDays(back.toLong()))?.let {
                CardItem(it, CardItem.Kind.DAY, back, Feast.on(LocalDate.now().minusDays(back.toLong())))
            }
        }
    }
    // Re-runs when jump changes or when the first extra card's key changes, so a new leading extra
    // also pulls the view back to page 0.
    LaunchedEffect(jump, extras.firstOrNull()?.key) { pager.animateScrollToPage(0) }   // zurück an den Anfang

    // Page keys come from the item key, and an empty history page falls back to "x" plus its page
    // index.
    HorizontalPager(
        state = pager, modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 28.dp), pageSpacing = 12.dp,
        key = { itemAt(it)?.key ?: "x$it" },
    ) { page ->
        val item = itemAt(page) ?: return@HorizontalPager
        val q = verseQuote(item.v); val r = ref(item.v)
        // The bitmap starts as null and is rebuilt on Dispatchers.Default whenever the item key,
        // language or quote changes; until then the box shows only its gradient background.
        val bmp by produceState<ImageBitmap?>(initialValue = null, item.key, lang, q) {
            value = withContext(Dispatchers.Default) {
                cardBitmap(ctx, q, r, lang, item.feast, item.kind == CardItem.Kind.KRISE).asImageBitmap()
            }
        }
        // der aktuelle Slot groß/scharf, Nachbarn werden kleiner & blasser
        val off = abs(pager.currentPage - page + pager.currentPageOffsetFraction)
            .coerceIn(0f, 1f)
        Column(
            modifier = Modifier.graphicsLayer {
                // off is this page's distance from the scroll position, clamped to 0..1. For
                // example, with currentPage 3, offset fraction 0.25 and page 4, off = |3 - 4 +
                // 0.25| = 0.75, which gives scale 0.925 and alpha 0.7.
                val s = lerp(1f, 0.9f, off)
                scaleX = s; scaleY = s; alpha = lerp(1f, 0.6f, off)
            },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(label(item), fontSize = 13.sp, fontWeight = FontWeight.Bold,
                color = if (item.kind == CardItem.Kind.KRISE) Red else MaterialTheme.colorScheme.secondary,
                modifier = Modifier.padding(bottom = 6.dp), textAlign = TextAlign.Center)
            Box(
                modifier = Modifier.fillMaxWidth().aspectRatio(0.8f)
                    .shadow(10.dp, RoundedCornerShape(16.dp)).clip(RoundedCornerShape(16.dp))
                    .background(Brush.verticalGradient(listOf(Color(0xFF2B1B4F), Color(0xFFB3261E), Color(0xFFF29E4C)))),
                contentAlignment = Alignment.TopStart,
            ) {
                // The image uses the same 0.8 aspect ratio as the box, so once loaded it fills the
                // same area as the gradient.
                bmp?.let { Image(it, q, modifier = Modifier.fillMaxWidth().aspectRatio(0.8f)) }
            }
        }
    }

    // Aktionen für die Einzel-Karte in der Mitte
    val c = itemAt(pager.currentPage) ?: return
    // Reached only when the centred page holds a verse; for an empty history page the return above
    // skips both the action row and the hint text.
    val q = verseQuote(c.v); val r = ref(c.v)
    // Prerenders speech for the centred card whenever that card, the language or the persona
    // changes, ahead of a tap on the listen button.
    LaunchedEffect(c.key, lang, persona) {
        speaker.prerender(q, lang, persona)
    }
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = { speaker.say(q, lang, persona) }) {
            Icon(painterResource(R.drawable.ic_volume), tr("Vorlesen", "Listen"), Modifier.size(22.dp), tint = if (speaker.speaking) Red else Blue)
        }
        CopyIcon("${lang.quote(q)}\n— Karl Marx, $r", Blue)
        TextButton(onClick = { openChapter(c.v.kap, c.v.id) }) { Icon(painterResource(R.drawable.ic_book), tr("Kapitel", "Chapter"), Modifier.size(22.dp), tint = Blue) }
        val shareTitle = tr("Spruchkarte teilen", "Share verse card")
        // Share renders a fresh bitmap synchronously inside the click handler instead of reusing
        // the bitmap produced for the page.
        Button(onClick = {
            val bmp = cardBitmap(ctx, q, r, lang, c.feast, c.kind == CardItem.Kind.KRISE)
            shareCard(ctx, bmp, "${lang.quote(q)} — Karl Marx, $r\n$APP_NAME", shareTitle)
        }) { Icon(painterResource(R.drawable.ic_share), tr("Teilen", "Share"), Modifier.size(16.dp)); Spacer(Modifier.width(6.dp)); Text(tr("Teilen", "Share")) }
        // Amen is offered only on today's card, and only while doneToday is false.
        if (c.kind == CardItem.Kind.TODAY && !doneToday)
            OutlinedButton(onClick = { onAmen(c.v) }, colors = ButtonDefaults.outlinedButtonColors(contentColor = Red)) {
                Icon(painterResource(R.drawable.ic_heart), tr("Amen", "Amen"), Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text(tr("Amen", "Amen"))
            }
    }
    Text(
        tr("⬅ wischen: frühere Losungen · ⬇ ziehen: Orakel · 📳 schütteln: Krise",
            "⬅ swipe: earlier verses · ⬇ pull: oracle · 📳 shake: crisis"),
        fontSize = 11.sp, color = MaterialTheme.colorScheme.secondary,
        modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
    )
}

/**
 * Caption for a card. Today's card shows the feast emoji and greeting when item.feast is set and
 * the default line otherwise. A past day reads "yesterday" for back 1, and otherwise back is
 * passed into the %d template, so back 5 becomes "vor 5 Tagen" or "5 days ago".
 */
@Composable
private fun label(item: CardItem): String = when (item.kind) {
    CardItem.Kind.TODAY -> item.feast?.let { "${it.emoji} ${tr(it.greet)}" } ?: tr("✨ Deine Marx-Losung für heute", "✨ Your Marx verse for today")
    CardItem.Kind.DAY -> "📜 " + (if (item.back == 1) tr("gestern", "yesterday") else f(tr("vor %d Tagen", "%d days ago"), item.back))
    CardItem.Kind.ORAKEL -> tr("🔮 Marxoskop sagt:", "🔮 Marxoscope says:")
    CardItem.Kind.KRISE -> tr("📉 Krise! Marx teilt aus:", "📉 Crisis! Marx lets rip:")
}
