/*
 * One page of verses with its chapter and optional page number.
 */
package de.galrelin.marxversion.ui

import de.galrelin.marxversion.data.Verse

data class BookPage(val kap: String, val page: Int?, val verses: List<Verse>)
