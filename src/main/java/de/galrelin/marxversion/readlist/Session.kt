package de.galrelin.marxversion.readlist

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** Wo der Losung-Popup gerade steht: 0 = heute, n = n Tage zurück (ältere Stories). */
object Session {
    var back by mutableIntStateOf(0)

    /** Vor einem erzwungenen Popup wieder bei heute anfangen. */
    fun reset() { back = 0 }
}
