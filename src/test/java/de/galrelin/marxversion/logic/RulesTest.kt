/*
 * Plain JVM tests of the date, count and text rules, with no Android runner. logs builds one read
 * log per given day of a fixed month, and the streak tests pass "today" explicitly so the results
 * do not depend on the clock.
 */
package de.galrelin.marxversion.logic

import de.galrelin.marxversion.data.DayLog
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.ui.opening
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

/** The rules under Today, Read and the verse cards: streak, stamp card, feasts, time of day, quotes, excerpts. */
class RulesTest {
    private fun d(s: String) = LocalDate.parse(s)
    private fun logs(vararg days: Int) = days.map { DayLog("2024-06-%02d".format(it), "losung", 0) }

    @Test fun restDayBridgesOneMissAWeekAndTwoMissesEnd() {
        // 15 = Sat (today unread, counting starts on the 14th), 13 and 9 missed in weeks 24 and 23
        assertEquals(5 to setOf(d("2024-06-13"), d("2024-06-09")), streakInfo(logs(14, 12, 11, 10, 8), d("2024-06-15")))
        // a second miss in the same week ends it
        assertEquals(2, streak(logs(14, 12, 10), d("2024-06-14")))
        // two misses in a row end it
        assertEquals(1, streak(logs(14, 11), d("2024-06-14")))
    }

    @Test fun stampCardStartsWithGiftAndFillsEveryTen() {
        // The first card starts two stamps ahead, so it fills at 8 reads and each later card at
        // another 10; at 20 reads the third card holds 2.
        assertEquals(StampCard(1, 2, 2), stampCard(0))
        assertEquals(StampCard(1, 7, 2), stampCard(5))
        assertEquals(StampCard(2, 0, 0), stampCard(8))
        assertEquals(StampCard(3, 2, 0), stampCard(20))
        assertEquals(listOf(8, 18), (0..20).filter { cardJustFilled(it) })
    }

    @Test fun feasts() {
        // Easter covers the Sunday and Monday, not the Tuesday.
        assertEquals(listOf(Feast.OSTERN, Feast.OSTERN, null),
            listOf("2024-03-31", "2024-04-01", "2024-04-02").map { Feast.on(d(it)) })
        assertEquals(Feast.OSTERN, Feast.on(d("2025-04-20")))
        assertEquals(listOf(null, Feast.BLACK_FRIDAY), listOf("2024-11-22", "2024-11-29").map { Feast.on(d(it)) })
        // Christmas runs from Christmas Eve through the second holiday, not the days on either
        // side.
        assertEquals(listOf(null, Feast.WEIHNACHTEN, Feast.WEIHNACHTEN, null),
            listOf("2024-12-23", "2024-12-24", "2024-12-26", "2024-12-27").map { Feast.on(d(it)) })
    }

    @Test fun dayTimeByHour() {
        // Night lasts through hour 4, morning 5 to 10, day 11 to 16, evening 17 to 21, and night
        // again from 22.
        assertEquals(listOf(DayTime.NIGHT, DayTime.MORNING, DayTime.MORNING, DayTime.DAY, DayTime.DAY,
            DayTime.EVENING, DayTime.EVENING, DayTime.NIGHT), listOf(4, 5, 10, 11, 16, 17, 21, 22).map { DayTime.at(it) })
    }

    @Test fun quotesAreNotDoubled() {
        // Surrounding spaces and quote marks of any style are dropped before the language's own
        // marks are added.
        assertEquals("„Hallo“", Lang.DE.quote(" \"Hallo\" "))
        assertEquals("“x”", Lang.EN.quote("„x“"))
        assertEquals("«x»", Lang.AR.quote("x"))
    }

    @Test fun openingCutsAtFirstSentenceEndFrom40() {
        // Line breaks and the footnote marker are removed. "Kurz." ends too early to cut, so the
        // first sentence end after 40 characters is used.
        assertEquals("Kurz. Dies ist ein etwas längerer erster Satz mit Fußnote und Ende.",
            opening("Kurz. Dies ist ein etwas längerer erster Satz\n mit Fußnote [12a] und Ende. Danach mehr."))
        // With no sentence end, the text is cut to 44 words and " …" is added.
        assertEquals(List(44) { "wort" }.joinToString(" ") + " …", opening("wort ".repeat(60)))
    }
}
