/*
 * Lists supported languages with locale, quotation marks and text direction, derives each one's
 * translation asset name, and wraps text in that language's quotes.
 */
package de.galrelin.marxversion.data

import java.util.Locale

// --- Translations --------------------------------------------------------
enum class Lang(val code: String, val native: String, val locale: Locale, val open: String, val close: String, val rtl: Boolean = false) {
    DE("DE", "Deutsch", Locale.GERMAN, "„", "“"),
    EN("EN", "English", Locale.UK, "“", "”"),
    IT("IT", "Italiano", Locale.ITALIAN, "«", "»"),
    ES("ES", "Español", Locale.forLanguageTag("es-ES"), "«", "»"),
    PT("PT", "Português", Locale.forLanguageTag("pt-BR"), "“", "”"),
    ZH("中文", "中文", Locale.SIMPLIFIED_CHINESE, "“", "”"),
    AR("عربي", "العربية", Locale.forLanguageTag("ar"), "«", "»", rtl = true);

    /**
     * Uses the constant name, so ZH gives "i18n_zh.json".
     */
    val file get() = "i18n_${name.lowercase()}.json"

    fun quote(s: String): String {
        // Strips existing end quotes first, so re-quoting never doubles them.
        val stripped = s.trim().trim('"', '\'', '„', '“', '”', '«', '»', '‚', '‘', '’')
        return "$open$stripped$close"
    }

}
