package de.galrelin.marxversion.logic

import de.galrelin.marxversion.data.DayLog
import de.galrelin.marxversion.data.Verse
import java.time.LocalDate
import java.time.temporal.IsoFields
import kotlin.random.Random

const val CARD = 10
const val GIFT = 2

val NERVT = linkedMapOf(
    "chef" to listOf("kapitalist","ausbeutung"),
    "ueberstunden" to listOf("arbeitszeit"),
    "lohn" to listOf("lohn","geld"),
    "miete" to listOf("wohnen","gesundheit"),
    "konsum" to listOf("ware","konsum"),
    "ki" to listOf("maschine","fabrik"),
    "krise" to listOf("krise","arbeitslosigkeit"),
)

// Kapitel "V" und Kap. 8 gelten als geschenkt (Endowed Progress) und sind immer voll.
val ENDOWED = setOf("V", "8")

fun today() = LocalDate.now().toString()

/** Pool für den Vers des Tages: Sternverse, sonst saftige Verse mit deutschem Zitat. */
fun dailyPool(all: List<Verse>): List<Verse> {
    val stern = all.filter { it.star && it.standalone >= 3 }
    return stern.ifEmpty { all.filter { it.juice >= 4 && it.quoteDe.isNotBlank() } }
}

/**
 * Seeded by date hash plus reroll times the prime 7919, so the same date and reroll always pick
 * the same verse; returns null on an empty pool.
 */
fun verseOfDay(pool: List<Verse>, date: String = today(), reroll: Int = 0): Verse? =
    if (pool.isEmpty()) null
    else pool[Random(date.hashCode() + reroll * 7919).nextInt(pool.size)]

// ISO-Kalenderwoche als Jahr*100 + Woche
private fun week(d: LocalDate) =
    d.get(IsoFields.WEEK_BASED_YEAR) * 100 + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)

/** Streak-Länge und die Pausentage, die ihn überbrückt haben (höchstens einer pro Kalenderwoche). */
fun streakInfo(days: List<DayLog>, now: LocalDate = LocalDate.now()): Pair<Int, Set<LocalDate>> {
    val read = days.map { LocalDate.parse(it.date) }.toSet()
    val rest = mutableSetOf<LocalDate>()
    // If today is not yet read, counting starts yesterday so an unread today does not break the
    // streak.
    var d = if (read.contains(now)) now else now.minusDays(1)
    var n = 0
    while (true) {
        if (d in read) {
            n++
        } else {
            // Zwei verpasste Tage hintereinander beenden den Streak
            if (d.minusDays(1) !in read) return n to rest
            // At most one bridging rest day per ISO week, compared as year*100+week, e.g. 2024-W05
            // gives 202405.
            if (rest.any { week(it) == week(d) }) return n to rest
            rest.add(d)
        }
        d = d.minusDays(1)
    }
}

fun streak(days: List<DayLog>, now: LocalDate = LocalDate.now()): Int = streakInfo(days, now).first

/** Die letzten 14 Tage als Kette, ältester Tag zuerst. */
fun chain(days: List<DayLog>, now: LocalDate = LocalDate.now()): List<Cell> {
    val read = days.map { it.date }.toSet()
    val rest = streakInfo(days, now).second
    // Index 13 down to 0 yields the oldest day first and today last, 14 cells in all.
    return (13 downTo 0).map { now.minusDays(it.toLong()) }.map {
        when {
            // Compared as ISO strings, so DayLog dates must use LocalDate's toString format.
            it.toString() in read -> Cell.DONE
            it in rest -> Cell.REST
            else -> Cell.EMPTY
        }
    }
}

/** Stempelkarte zu den gelesenen Tagen; die erste Karte startet mit GIFT geschenkten Stempeln. */
fun stampCard(totalDays: Int): StampCard {
    // The first card starts with GIFT stamps, so 8 days fill it; e.g. 5 days gives card 1 with 7
    // stamps.
    if (totalDays < CARD - GIFT) return StampCard(1, totalDays + GIFT, GIFT)
    val i = totalDays - (CARD - GIFT)
    // Beyond the first card every card holds CARD days; e.g. 20 days gives i=12, card 3 with 2
    // stamps.
    return StampCard(i / CARD + 2, i % CARD, 0)
}

/**
 * Duplicate logs on the same date count once.
 */
fun readingDays(days: List<DayLog>): Int = days.map { it.date }.distinct().size

fun cardsDone(totalDays: Int): Int =
    if (totalDays < CARD - GIFT) 0 else (totalDays - (CARD - GIFT)) / CARD + 1

/**
 * True exactly when a card has just been completed, e.g. at 8, 18 and 28 days.
 */
fun cardJustFilled(totalDays: Int): Boolean =
    totalDays >= CARD - GIFT && stampCard(totalDays).filled == 0

/** Zufälliger Vers passend zu dem, was gerade nervt. */
fun marxoskop(all: List<Verse>, key: String): Verse? {
    // Unknown keys return null; null is also returned when no verse matches.
    val tags = NERVT[key] ?: return null
    return all.filter { v -> v.juice >= 3 && v.quoteDe.isNotBlank() && v.tags.any { it in tags } }
        .randomOrNull(Random)
}

/** Kapitel gilt als fertig, wenn mindestens 90 % seiner Verse gelesen sind. */
fun chapterDone(all: List<Verse>, readIds: Set<String>): Map<String, Boolean> =
    all.groupBy { if (it.kap.startsWith("V")) "V" else it.kap }
        .mapValues { (kap, vs) -> kap in ENDOWED || vs.count { it.id in readIds } >= vs.size * 0.9 }
