/*
 * Recognises a fixed set of holidays and anniversaries for a given date. It attaches to each one
 * an emoji, a greeting pair, a verse reference string and a four-color ARGB palette. Most feasts
 * match on a single month-day number. Easter is computed per year with integer arithmetic, and
 * Black Friday is found from the fourth Thursday of November. The helper c turns ARGB literals
 * written as Long into Int colors, and DayTime uses it as well; callers ask on(date) and get null
 * on ordinary days.
 */
package de.galrelin.marxversion.logic

import de.galrelin.marxversion.data.T
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

// ARGB-Werte als Long -> Int-Farben
fun c(vararg v: Long) = IntArray(v.size) { v[it].toInt() }

/**
 * Each constant has four colors, where DayTime has three. The verse value is a plain string such
 * as "8,197" and is not parsed here.
 */
enum class Feast(val emoji: String, val greet: Pair<String,String>, val verse: String, val colors: IntArray) {
    NEUJAHR(
        "🎆",
        T(
            "Frohes neues Jahr! Guter Vorsatz: mehr akkumulieren — Lesekapital, versteht sich.",
            "Happy New Year! Resolution: accumulate more — reading capital, of course."
        ),
        "22,56",
        c(0xFF0B1026, 0xFF2B1B4F, 0xFF6A3D9A, 0xFFE8B931)
    ),
    VALENTIN(
        "💘",
        T(
            "Valentinstag: Die Ware liebt das Geld. Du liebst hoffentlich jemanden ohne Preisschild.",
            "Valentine's Day: the commodity loves money. Hopefully you love someone without a price tag."
        ),
        "3,33",
        c(0xFF5B0E2D, 0xFFB3261E, 0xFFF06292, 0xFFFFD1DC)
    ),
    FRAUENTAG(
        "💐",
        T(
            "Internationaler Frauentag — Kapitel 13 kannte die Doppelschicht schon.",
            "International Women's Day — chapter 13 already knew the double shift."
        ),
        "13,211",
        c(0xFF4A148C, 0xFF8E24AA, 0xFFCE93D8, 0xFFFFF3E0)
    ),
    TODESTAG(
        "🕯️",
        T(
            "14. März 1883: Karl Marx stirbt in London. Ein Vers als Grablicht.",
            "14 March 1883: Karl Marx dies in London. A verse as a grave candle."
        ),
        "24,111",
        c(0xFF000000, 0xFF263238, 0xFF546E7A, 0xFFB0BEC5)
    ),
    OSTERN(
        "🐣",
        T(
            "Frohe Ostern! Auferstehung, Kapital-Edition: Der Tote packt den Lebenden.",
            "Happy Easter! Resurrection, Capital edition: the dead seize the living."
        ),
        "V1,8",
        c(0xFF1B5E20, 0xFF7CB342, 0xFFFFF176, 0xFFFFFDE7)
    ),
    ERSTER_MAI(
        "✊",
        T(
            "1. Mai — Tag der Arbeit. Den Normalarbeitstag gab's nicht geschenkt (Kap. 8).",
            "May Day. The normal working day was not a gift (ch. 8)."
        ),
        "8,197",
        c(0xFF7F0000, 0xFFB3261E, 0xFFE53935, 0xFFFFCDD2)
    ),
    GEBURTSTAG(
        "🎂",
        T(
            "Karl Marx hat Geburtstag (*1818 in Trier)! Heute tanzen sogar die Tische.",
            "Happy birthday, Karl Marx (born 1818, Trier)! Even the tables dance today."
        ),
        "1,124",
        c(0xFF1F2F4F, 0xFFB3261E, 0xFFE8B931, 0xFFFFF8E1)
    ),
    KAPITAL(
        "📕",
        T(
            "14. September 1867: Das Kapital erscheint. Der erste Satz, wie am ersten Tag.",
            "14 September 1867: Capital is published. The first sentence, as on day one."
        ),
        "1,1",
        c(0xFF3E2723, 0xFF6D4C41, 0xFFB3261E, 0xFFF6EEDC)
    ),
    HALLOWEEN(
        "🎃",
        T(
            "Halloween — das gruseligste Monster im Kapital ist kein Geist, sondern ein Vampir.",
            "Halloween — the scariest monster in Capital is not a ghost but a vampire."
        ),
        "8,9",
        c(0xFF0D0D0D, 0xFF3E1F47, 0xFFE65100, 0xFFFFA726)
    ),
    BLACK_FRIDAY(
        "🛍️",
        T(
            "Black Friday — Fetisch-Detox: erst lesen, dann (vielleicht) kaufen.",
            "Black Friday — fetish detox: read first, then (maybe) buy."
        ),
        "1,128",
        c(0xFF000000, 0xFF212121, 0xFF424242, 0xFFE8B931)
    ),
    WEIHNACHTEN(
        "🎄",
        T(
            "Frohe Weihnachten! Auch Marx kennt die Dreifaltigkeit: Gott Vater, Gott Sohn — und der Mehrwert.",
            "Merry Christmas! Marx has a trinity too: God the Father, God the Son — and surplus value."
        ),
        "4,22",
        c(0xFF0B3D20, 0xFF1B5E20, 0xFFB3261E, 0xFFE8B931)
    ),
    SILVESTER(
        "🥂",
        T(
            "Silvester — feier schön. Das Kapital tut's auch.",
            "New Year's Eve — party well. Capital does too."
        ),
        "8,128",
        c(0xFF0B1026, 0xFF1A237E, 0xFF5C6BC0, 0xFFE8B931)
    );

    /**
     * The date functions here depend only on their argument, so the same date always gives the
     * same feast.
     */
    companion object {
        /** Gregorianisches Osterdatum (Meeus/Jones/Butcher) */
        fun easter(y: Int): LocalDate {
            // All divisions truncate because they are Int divisions, and % on a negative Int gives
            // a negative result, so the formula assumes a non-negative year. Worked for 2024:
            // a=10, b=20, cc=24, dd=5, e=0.
            val a = y % 19; val b = y / 100; val cc = y % 100
            val dd = b / 4; val e = b % 4
            // For 2024: f=28/25=1 and g=20/3=6.
            val f = (b + 8) / 25; val g = (b - f + 1) / 3
            // For 2024: h=(190+20-5-6+15)%30 = 214%30 = 4.
            val h = (19 * a + b - dd - g + 15) % 30
            val i = cc / 4; val k = cc % 4
            // For 2024: i=6, k=0, so l=(32+0+12-4-0)%7 = 40%7 = 5.
            val l = (32 + 2 * e + 2 * i - h - k) % 7
            // For 2024: m=(10+44+110)/451 = 0.
            val m = (a + 11 * h + 22 * l) / 451
            // For 2024: h+l-7m+114 = 123, and 123/31 gives month 3.
            val month = (h + l - 7 * m + 114) / 31
            // For 2024: 123%31+1 = 31, so Easter is 31 March 2024.
            val day = (h + l - 7 * m + 114) % 31 + 1
            return LocalDate.of(y, month, day)
        }
        // Black Friday = Freitag nach Thanksgiving (4. Donnerstag im November in US)
        fun blackFriday(y: Int): LocalDate {
            // dayOfWeekInMonth(4, THURSDAY) picks the fourth Thursday of the month it is applied
            // to, so starting from 1 November keeps the result in November. For 2024 that is 28
            // November, so Black Friday is the 29th.
            val thanks = LocalDate.of(y, 11, 1)
                .with(TemporalAdjusters.dayOfWeekInMonth(4, DayOfWeek.THURSDAY))
            return thanks.plusDays(1)
        }
        fun on(d: LocalDate): Feast? {
            // Encodes the date as month*100+day, so 14 March becomes 314 and 1 January becomes
            // 101. Each fixed feast is then one integer comparison, and the year is ignored.
            val md = d.monthValue * 100 + d.dayOfMonth
            // Branches are tried top to bottom and the first true one wins, so a fixed date listed
            // earlier takes priority over a computed date below it.
            return when {
                md == 101  -> NEUJAHR
                md == 214  -> VALENTIN
                md == 308  -> FRAUENTAG
                md == 314  -> TODESTAG
                // Matches both Easter Sunday and the following Monday; for 2024 that is 31 March
                // and 1 April.
                d == easter(d.year) || d == easter(d.year).plusDays(1) -> OSTERN
                md == 501  -> ERSTER_MAI
                md == 505  -> GEBURTSTAG
                md == 914  -> KAPITAL
                md == 1031 -> HALLOWEEN
                // Black Friday is recomputed for the year of d, so its month-day number changes
                // each year (2024: 1129).
                d == blackFriday(d.year) -> BLACK_FRIDAY
                // One range check covers 24, 25 and 26 December.
                md in 1224..1226 -> WEIHNACHTEN
                md == 1231 -> SILVESTER
                else -> null
            }
        }
    }
}
