package de.galrelin.marxversion.readlist

object Session {
    fun reset() {}
}
