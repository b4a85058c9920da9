/*
 * Maps a list index to the content type of the Mark at that index. The index must be in range.
 */
package de.galrelin.marxversion.ui

import de.galrelin.marxversion.data.Mark

internal class ItemContentTypeLambda(private val contentType: (Mark) -> Any?, private val items: List<Mark>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
