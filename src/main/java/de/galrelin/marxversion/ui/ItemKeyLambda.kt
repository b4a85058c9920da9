/*
 * Turns a list index into the key computed for the Mark there.
 */
package de.galrelin.marxversion.ui

import de.galrelin.marxversion.data.Mark

internal class ItemKeyLambda(private val key: (Mark) -> Any, private val items: List<Mark>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
