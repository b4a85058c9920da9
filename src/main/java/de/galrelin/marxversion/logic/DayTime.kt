/*
 * Maps an hour of the day to one of four periods. Each period carries a greeting pair and a
 * three-color ARGB array built with c from Feast.kt.
 */
package de.galrelin.marxversion.logic

import de.galrelin.marxversion.data.T

enum class DayTime(val greet: Pair<String,String>, val colors: IntArray) {
    MORNING(T("Guten Morgen ☀️ — ein Vers vor der Schicht.",
              "Good morning ☀️ — one verse before the shift."),
        c(0xFF6A3093,0xFFD6577A,0xFFF29E4C)),
    DAY(T("Mahlzeit 🍞 — die Pause gehört dir, nicht dem Kapital.",
          "Lunch break 🍞 — the pause is yours, not capital's."),
        c(0xFF0D47A1,0xFF1E88E5,0xFF4FC3F7)),
    EVENING(T("Feierabend 🌆 — jetzt ist deine Zeit.",
          "Clocked out 🌆 — now it's your time."),
        c(0xFF2B1B4F,0xFFB3261E,0xFFF29E4C)),
    NIGHT(T("Gute Nacht 🌙 — das Kapital schläft nie. Du schon.",
          "Good night 🌙 — capital never sleeps. You do."),
        c(0xFF03061A,0xFF0B1026,0xFF1F2F4F)),
    ;
    companion object {
        /**
         * Hours 5–10 give MORNING, 11–16 DAY and 17–21 EVENING. Every other value falls to NIGHT:
         * 22 to 4, and also out-of-range input such as -1 or 25.
         */
        fun at(hour: Int) = when (hour) {
            in 5..10 -> MORNING; in 11..16 -> DAY; in 17..21 -> EVENING; else -> NIGHT
        }
    }
}
