/*
 * A verse card whose key combines kind, verse id and one counter.
 */
package de.galrelin.marxversion.ui

import de.galrelin.marxversion.data.Verse
import de.galrelin.marxversion.logic.Feast

/**
 * n defaults to nanoTime at creation, so repeated ORAKEL or KRISE cards of one verse usually get
 * different keys.
 */
data class CardItem(
    val v: Verse,
    val kind: Kind,
    val back: Int = 0,
    val feast: Feast? = null,
    val n: Long = System.nanoTime(),
) {
    enum class Kind { TODAY, DAY, ORAKEL, KRISE }

    /** ORAKEL/KRISE: Schlüssel mit [n], sonst mit [back]. */
    val key: String
        get() = if (kind == Kind.ORAKEL || kind == Kind.KRISE) "${kind}:${v.id}:$n" else "${kind}:${v.id}:$back"
}
