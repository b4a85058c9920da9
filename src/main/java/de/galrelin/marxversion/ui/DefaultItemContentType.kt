package de.galrelin.marxversion.ui

import de.galrelin.marxversion.data.Mark

/**
 * Returns null for every mark, so no item gets an explicit content type from this function.
 */
internal object DefaultItemContentType : Function1<Mark, Any?> {
    override fun invoke(mark: Mark): Any? = null
}
