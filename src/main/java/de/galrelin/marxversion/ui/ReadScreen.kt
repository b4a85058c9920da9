/*
 * Shows the reading part of the app: a chapter list with progress, and a reader that turns book
 * pages. ReadScreen groups chapters under section titles, marks each as done from the read verse
 * ids and passes a tapped chapter's kap to openChapter. ChapterScreen splits all verses into pages
 * with bookPages and picks a start page from a focus verse or the chapter. It reports each shown
 * page to the view model and handles pinch zoom and horizontal swipes. A swipe runs a 300 ms
 * animation whose value decides which page lies flat and which one rotates about its left edge,
 * while Page draws a single page; the font scale reaches the pages through LocalReadScale.
 */
package de.galrelin.marxversion.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import de.galrelin.marxversion.data.T
import de.galrelin.marxversion.data.Verse
import de.galrelin.marxversion.data.f
import de.galrelin.marxversion.logic.chapterDone

import kotlin.math.abs

import kotlinx.coroutines.launch

/**
 * Section titles indexed by a chapter's abschnitt; ReadScreen reads them with getOrNull, so an
 * abschnitt outside 0 to 7 shows an empty title.
 */
private val ABSCHNITTE = listOf(
    T("Vorworte", "Prefaces"),
    T("Ware und Geld", "Commodities and Money"),
    T("Die Verwandlung von Geld in Kapital", "The Transformation of Money into Capital"),
    T("Die Produktion des absoluten Mehrwerts", "The Production of Absolute Surplus-Value"),
    T("Die Produktion des relativen Mehrwerts", "The Production of Relative Surplus-Value"),
    T("Die Produktion des absoluten und relativen Mehrwerts", "The Production of Absolute and Relative Surplus-Value"),
    T("Der Arbeitslohn", "Wages"),
    T("Der Akkumulationsprozeß des Kapitals", "The Process of Accumulation of Capital"),
)

/** Lese-Skalierung; ChapterScreen setzt sie für seine Seiten. */
val LocalReadScale = compositionLocalOf { 1f }

/**
 * PAPER is the sheet background; INK, often with lowered alpha, colours the header, footer,
 * dividers and hint text.
 */
private val PAPER = Color(0xFFF3E7CF)
private val INK = Color(0xFF3B2A1A)

@Composable
fun ReadScreen(vm: AppVm, openChapter: (chapterKap: String) -> Unit) {
    val readIds by vm.readIds.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    // Recomputed only when readIds changes; doneCount is the number of true values in the map, and
    // done.size is the total shown in the progress line.
    val done = remember(readIds) { chapterDone(vm.content.verses, readIds) }
    val doneCount = done.values.count { it }

    LazyColumn(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        item {
            Text(tr("Das Kapital, Band 1", "Capital, Volume 1"), fontSize = 22.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 12.dp))
            Text(f(tr("%d von %d erledigt", "%d of %d done"), doneCount, done.size), fontSize = 13.sp)
            // Fraction of finished entries, e.g. 3 of 12 done gives 0.25.
            LinearProgressIndicator(
                progress = { doneCount.toFloat() / done.size },
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            )
            HookNote(Hook.ENDOWED, settings.testMode)
        }
        // A section header is emitted whenever abschnitt differs from the previous chapter's, so
        // this relies on chapters of one section being listed together; a section that reappears
        // later gets a second header.
        var lastAb = -1
        vm.content.chapters.forEach { ch ->
            if (ch.abschnitt != lastAb) {
                lastAb = ch.abschnitt
                item {
                    SectionTitle(ABSCHNITTE.getOrNull(ch.abschnitt)?.let { tr(it) } ?: "")
                }
            }
            item {
                // Every chapter whose kap starts with "V" shares the single "V" entry of the done
                // map, so e.g. "V1" and "V2" show the same check mark and the same badge.
                val doneKap = ch.kap.takeIf { it.startsWith("V") }?.let { "V" } ?: ch.kap
                val badge = when (doneKap) {
                    "V" -> tr(" · geschenkt 🎁", " · on the house 🎁")
                    "8" -> tr(" · schon gelebt (du arbeitest ja)", " · already lived (you do work, right?)")
                    else -> ""
                }
                Row(
                    Modifier.fillMaxWidth().clickable { openChapter(ch.kap) }.padding(vertical = 8.dp)
                ) {
                    // A kap missing from the map counts as not done.
                    Text(if (done[doneKap] == true) "✔️ " else "○ ", fontSize = 15.sp)
                    Column {
                        Text(chapterTitle(ch), fontSize = 15.sp)
                        Text(
                            (ch.page?.let { f(tr("S. %d", "p. %d"), it) } ?: "") + badge,
                            fontSize = 11.sp, color = MaterialTheme.colorScheme.secondary,
                        )
                    }
                }
                HorizontalDivider()
            }
        }
    }
}

/**
 * Verse → Buchseiten (MEW-Seitenumbruch): eine Seite = alle Verse mit gleicher Kap+Seite.
 */
fun bookPages(all: List<Verse>): List<BookPage> {
    // Only neighbouring verses are merged: verses with kap/page (1,10), (1,10), (1,11) give two
    // pages holding 2 and 1 verses, and a kap/page pair that recurs after another one starts a new
    // page. Verses whose page is null also merge while kap stays the same. Each page built this
    // way holds at least one verse.
    val pages = mutableListOf<BookPage>()
    for (v in all) {
        val last = pages.lastOrNull()
        if (last != null && last.kap == v.kap && last.page == v.page) {
            pages[pages.lastIndex] = last.copy(verses = last.verses + v)
        } else {
            pages.add(BookPage(v.kap, v.page, listOf(v)))
        }
    }
    return pages
}

@Composable
fun ChapterScreen(vm: AppVm, kap: String, focus: String?, goChapter: (String) -> Unit = {}) {
    // Built once and reused for the life of this composable, since remember has no keys.
    val pages = remember { bookPages(vm.content.verses) }
    // A focus verse id wins if some page contains it; otherwise the first page of kap is used, and
    // an unknown kap yields -1, which is raised to page 0.
    val start = remember(kap, focus) {
        val byVers = focus
            ?.let { fid -> pages.indexOfFirst { p -> p.verses.any { it.id == fid } }.takeIf { it >= 0 } }
        byVers ?: pages.indexOfFirst { it.kap == kap }.coerceAtLeast(0)
    }
    // Keyed to start, so opening another chapter or focus verse resets the current page.
    var idx by remember(start) { mutableIntStateOf(start) }
    val anim = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val settings by vm.settings.collectAsStateWithLifecycle()
    /* Lokale Schriftgröße, startet mit der gespeicherten Einstellung. */
    var readScale by remember(settings.readScale) { mutableFloatStateOf(settings.readScale) }
    val speaker = rememberSpeaker()
    val density = LocalDensity.current
    /* Seite, deren Kommentare gerade offen sind. */
    var talkPage by remember { mutableStateOf<BookPage?>(null) }
    /* Seite als gelesen zählen und den Seitenaufruf melden; Kommentare je Kapitel laden. */
    LaunchedEffect(idx) {
        // Also runs for the first page shown; all verse ids of the page are marked as read, and
        // the page number passed on may be null.
        vm.read(pages[idx].verses.map { it.id })
        vm.pageSeen(pages[idx].page)
    }
    // Comments are reloaded only when the current page moves into another chapter or the community
    // setting changes, not on every page turn.
    LaunchedEffect(pages[idx].kap, settings.community) { vm.loadComments(pages[idx].kap) }
    // The sheet stays open while talkPage is set; its dismiss callback clears it.
    talkPage?.let { tp -> CommentsSheet(vm, tp.kap, tp.page) { talkPage = null } }

    // Pages read the local scale, so a pinch changes the text at once, before the setting
    // round-trips.
    CompositionLocalProvider(LocalReadScale provides readScale) {
    BoxWithConstraints(
        Modifier.fillMaxSize().background(Color(0xFF2A1E14))
            .pointerInput(Unit) {
                awaitEachGesture {
                    // requireUnconsumed = false lets the zoom loop start even if another handler
                    // already consumed the first touch.
                    awaitFirstDown(requireUnconsumed = false)
                    do {
                        val evt = awaitPointerEvent()
                        // One-finger events pass through untouched and are left to the drag
                        // detector below.
                        if (evt.changes.count { it.pressed } >= 2) {
                            val z = evt.calculateZoom(); if (z != 1f) {
                                // Zoom multiplies the current scale and is clamped. For example,
                                // 1.5 × 1.3 = 1.95 becomes 1.8. The value is also stored through
                                // setReadScale.
                                readScale = (readScale * z).coerceIn(0.8f, 1.8f)
                                vm.setReadScale(readScale)
                            }
                            // Pressed changes of a multi-finger event are marked consumed once the
                            // zoom has been applied.
                            evt.changes.forEach { if (it.pressed) it.consume() }
                        }
                    } while (evt.changes.any { it.pressed })
                }
            }
            /* Waagerechtes Wischen blättert um: nach links zur nächsten, nach rechts zur vorigen Seite. */
            .pointerInput(pages.size, start) {
                // Accumulates horizontal movement in pixels for one drag; it is cleared after each
                // end or cancel, and the handler restarts when pages.size or start changes.
                var totalDrag = 0f
                detectDragGestures(
                    onDragEnd = {
                        val d = totalDrag
                        if (abs(d) > 80f) {
                            // Only drags beyond 80 px turn: a total of -120 goes to the next page,
                            // +50 does nothing, and nothing happens past the first or last page.
                            if (d < 0 && idx < pages.size - 1) {
                                // The animation runs first and idx changes only once the page has
                                // turned out of view; snapping back to 0 afterwards gives cur ==
                                // idx and no turning page, so the new page lies flat.
                                scope.launch { anim.snapTo(0f); anim.animateTo(-1f, tween(300)); idx++; anim.snapTo(0f) }
                            }
                            else if (d > 0 && idx > 0) {
                                // Mirror of the forward turn: t runs from 0 to 1 while the
                                // previous page swings in over the current one, then idx drops and
                                // t returns to 0.
                                scope.launch { anim.snapTo(0f); anim.animateTo(1f, tween(300)); idx--; anim.snapTo(0f) }
                            }
                        }
                        totalDrag = 0f
                    }, onDragCancel = { totalDrag = 0f },
                ) { _, drag ->
                    totalDrag += drag.x
                }
            }
    ) {
        // t is 0 at rest, falls toward -1 while turning forward and rises toward 1 while turning
        // back.
        val t = anim.value
        val camDist = 18f * density.density
        /* Unten liegt die Zielseite; darüber dreht sich die alte Seite weg (t < 0)
           bzw. die vorige Seite herein (t > 0), jeweils um die linke Kante. */
        val cur = if (t < 0) idx + 1 else idx
        // Example: with idx = 4 and t = -0.5 page 5 lies underneath and page 4 rotates away; with
        // t = 0.5 page 4 lies underneath and page 3 rotates in; at t = 0 only page 4 is drawn.
        val turn = when {
            t < 0 -> idx
            t > 0 -> idx - 1
            else -> -1
        }
        // key ties each Page's remembered state, such as its scroll position, to one page index,
        // so it is not reused when cur changes.
        key(cur) { Page(vm, pages[cur], speaker, cur, pages.size, Modifier.fillMaxSize(), onTalk = { talkPage = pages[cur] }) }
        // Shadow on the lower page: forward turns start at alpha 0.35 and fade to 0 as t reaches
        // -1, e.g. t = -0.25 gives 0.2625; backward turns grow from 0 to 0.35 as t reaches 1.
        if (t != 0f) Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = (if (t < 0) 1f + t else t) * 0.35f)))
        if (turn >= 0) {
            key(turn) {
                // Forward: t = -0.5 gives -45° and t = -1 gives -90°, edge-on and invisible.
                // Backward: t = 0 starts at -90° and t = 1 ends at 0°, lying flat.
                val rot = if (t < 0) t * 90f else (1f - t) * -90f
                Page(vm, pages[turn], speaker, turn, pages.size,
                    Modifier.fillMaxSize().graphicsLayer {
                        // Rotation is about the left edge at mid-height, like a book spine.
                        transformOrigin = TransformOrigin(0f, 0.5f)
                        rotationY = rot
                        cameraDistance = camDist
                    }, onTalk = { talkPage = pages[turn] })
            }
        }
    }
    }
}

@Composable
private fun Page(
    vm: AppVm, page: BookPage, speaker: Speaker, index: Int, total: Int, modifier: Modifier,
    onTalk: () -> Unit,
) {
    // May be null when no chapter has this kap; the header and title then fall back to the raw
    // kap.
    val ch = vm.content.chapters.firstOrNull { it.kap == page.kap }
    val pageReads by vm.pageReads.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    /* Zählt ALLE Kommentare dieser Seite. */
    val comments by vm.comments.collectAsStateWithLifecycle()
    // Counts only comments of this chapter whose page matches; 0 when the chapter has no entry
    // yet.
    val pageComments = comments[page.kap]?.count { it.page == page.page } ?: 0
    // Both the user setting and the view model's availability flag must be true for the comment
    // badge and button.
    val community = settings.community && vm.commentsAvailable
    val startVerse = page.verses.first()
    /* Erster Vers des KAPITELS (über Seitengrenzen hinweg): nur die allererste Seite eines
       Kapitels hat ihn → dort wird die Überschrift gesetzt. */
    val isChapterStart = vm.content.chapter(page.kap).firstOrNull()?.id == startVerse.id
    // Shades only the outer 6 percent on each side; the middle of the sheet stays transparent.
    val pageBg = Brush.horizontalGradient(
            0.00f to Color(0x33000000),
            0.06f to Color.Transparent, 0.94f to Color.Transparent,
            1.00f to Color(0x22000000), // Rand rechts
        )
    Box(modifier.background(PAPER).background(pageBg)) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 16.dp, top = 10.dp, bottom = 14.dp)) {
            Row(Modifier.fillMaxWidth()) {
                Text(
                    (ch?.let { chapterTitle(it) } ?: page.kap).uppercase(), color = INK.copy(alpha = 0.6f),
                    fontSize = 10.sp, maxLines = 1, letterSpacing = 1.2.sp, modifier = Modifier.weight(1f)
                )
                /* 👥 wie oft die Seite gelesen wurde — nur wenn ein Wert da ist. */
                page.page?.let { pg ->
                    pageReads[pg]?.let {
                        // Shown only when a read count exists for this page number; pages without
                        // a number never show it.
                        Text(f("👥 %d×  ·  ", it), fontSize = 10.sp, color = Red.copy(alpha = 0.8f))
                    }
                }
                /* 💬 n — nur im Community-Modus mit verfügbaren Kommentaren. Tippen öffnet die Kommentare. */
                if (community && pageComments > 0) {
                    // Hidden at zero, so tapping the count is only possible once the page has
                    // comments; the button below covers the empty case.
                    Text(f("💬 %d  ·  ", pageComments), fontSize = 10.sp, color = Red.copy(alpha = 0.8f),
                        modifier = Modifier.clickable { onTalk() })
                }
                page.page?.let {
                    Text(f(tr("MEW S. %d", "MEW p. %d"), it), color = INK.copy(alpha = 0.6f), fontSize = 10.sp)
                }
            }
            HorizontalDivider(Modifier.padding(vertical = 6.dp), color = INK.copy(alpha = 0.25f))
            if (isChapterStart) {
                Text(
                    ch?.let { chapterTitle(it) } ?: page.kap,
                    Modifier.fillMaxWidth().padding(vertical = 14.dp),
                    color = INK, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                    textAlign = TextAlign.Center,
                )
            }
            // Zwischenüberschrift, wenn ein neuer Abschnitt beginnt.
            page.verses.forEachIndexed { i, v ->
                val prev = page.verses.getOrNull(i - 1)
                // For the first verse prev is null, so the title is repeated at the top of each
                // page unless sec itself is null; later verses show it only when sec changes.
                if (v.secTitle.isNotBlank() && v.sec != prev?.sec) {
                    SectionTitle(v.secTitle)
                }
                VerseView(vm, v, speaker)
                Gap(4)
            }
            Gap(12)
            /* Knopf zu den Kommentaren der Seite; nur im Community-Modus mit verfügbaren Kommentaren. */
            if (community) {
                OutlinedButton(onClick = onTalk, modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = INK)) {
                    Text(if (pageComments == 0)
                            tr("💬 Mitreden — sei die/der Erste zu dieser Seite", "💬 Join in — be the first on this page")
                        else f(tr("💬 %d Kommentare zu dieser Seite", "💬 %d comments on this page"), pageComments))
                }
            }
            Gap(8)
            // Pages without a page number show their 1-based position in the whole book instead.
            Text("— ${page.page ?: index + 1} —", Modifier.fillMaxWidth(), color = INK.copy(alpha = 0.55f),
                fontFamily = FontFamily.Serif, fontSize = 12.sp,
                textAlign = TextAlign.Center)
            // Handgriff-Hinweis dezent auf Anfangs- und Endseite
            if (index == 0 || index == total - 1) {
                // With a single page both conditions hold, and the hint appears once.
                Text(
                    tr(
                        "⬅ ziehen = umblättern · 🤏 zwei Finger = Schrift · doppelt tippen = 🔖",
                        "⬅ drag = turn the page · 🤏 two fingers = font · double-tap = 🔖",
                    ),
                    Modifier.fillMaxWidth().padding(top = 8.dp), color = INK.copy(alpha = 0.5f),
                    fontSize = 11.sp, textAlign = TextAlign.Center,
                )
            }
        }
    }
}
