package de.galrelin.marxversion.logic

/** One layer per pass, all rendered into the given room. */
data class Holy(val layers: List<Layer>, val room: Room)
