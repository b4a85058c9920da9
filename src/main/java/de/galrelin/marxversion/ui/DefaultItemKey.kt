package de.galrelin.marxversion.ui

import de.galrelin.marxversion.data.Mark

/**
 * Returns null for every mark, so no item gets an explicit key or content type from this function.
 */
internal object DefaultItemKey : Function1<Mark, Any?> {
    override fun invoke(p1: Mark): Any? = null
}
