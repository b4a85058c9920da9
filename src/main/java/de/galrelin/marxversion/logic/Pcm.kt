package de.galrelin.marxversion.logic

/** Mono float samples at the given sample rate. */
class Pcm(val rate: Int, val s: FloatArray)
