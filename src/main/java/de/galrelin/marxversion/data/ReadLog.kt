package de.galrelin.marxversion.data

/** Ein gelesener Vers mit Zeitstempel. */
data class ReadLog(
    val verseId: String,
    val at: Long = System.currentTimeMillis(),
)
