package de.galrelin.marxversion.data

import java.util.Locale

/** Pairs a German string with its English counterpart. */
fun T(de: String, en: String): Pair<String, String> = de to en

/** Resolve a UI string: German → DE literal; English base; other langs → translation table, falling back to English. */
fun Tr?.t(lang: Lang, de: String, en: String): String =
    when (lang) { Lang.DE -> de; Lang.EN -> en; else -> this?.ui?.get(en) ?: en }

/**
 * Locale.ROOT keeps number formatting fixed, e.g. "%.1f" of 1.5 gives "1.5" even under a German
 * locale.
 */
fun f(format: String, vararg args: Any?) = format.format(Locale.ROOT, *args)
