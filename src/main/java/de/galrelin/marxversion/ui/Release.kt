/*
 * Holds one release's version and date strings plus a list of string pairs.
 */
package de.galrelin.marxversion.ui

data class Release(val version: String, val date: String, val items: List<Pair<String, String>>)
