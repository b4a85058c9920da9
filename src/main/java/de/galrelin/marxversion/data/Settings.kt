package de.galrelin.marxversion.data

/** App-Einstellungen. */
data class Settings(
    val lang: Lang = Lang.DE,
    val notifOn: Boolean = true,
    val notifHour: Int = 8,
    val notifMinute: Int = 55,
    val testMode: Boolean = false,
    val persona: String = "GOTTVATER",
    val popupSeen: String? = null,
    /** Aktive Plan-ID oder null. */
    val activePlan: String? = null,
    val planStart: String? = null,
    val readScale: Float = 1.0f,
    val community: Boolean = true,
)
