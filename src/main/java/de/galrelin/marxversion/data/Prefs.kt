package de.galrelin.marxversion.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.util.UUID

/**
 * The "marx_prefs" file name must stay stable, or all stored settings and Matrix credentials are
 * lost. The delegate keeps one DataStore for each process.
 */
private val Context.store by preferencesDataStore("marx_prefs")

/** Reads and writes app settings backed by DataStore preferences. */
class Prefs(private val context: Context) {
    private object SettingsKeys {
        /** Selected app language. */
        val lang = stringPreferencesKey("lang")

        /** Whether the reminder notification is enabled. */
        val notifOn = booleanPreferencesKey("notif_on")

        /** Reminder hour. */
        val notifHour = intPreferencesKey("notif_hour")

        /** Reminder minute. */
        val notifMinute = intPreferencesKey("notif_minute")

        /** Whether the app runs in test mode. */
        val testMode = booleanPreferencesKey("test_mode")

        /** Selected reading persona. */
        val persona = stringPreferencesKey("persona")

        /** Date on which the popup was last seen. */
        val popupSeen = stringPreferencesKey("popup_seen")

        /** Identifier of the active reading plan. */
        val activePlan = stringPreferencesKey("active_plan")

        /** Start date of the active reading plan. */
        val planStart = stringPreferencesKey("plan_start")

        /** Scale factor for reading-screen text. */
        val readScale = floatPreferencesKey("read_scale")

        /** Whether community mode is turned on. */
        val community = booleanPreferencesKey("community")

        /** Day for which the stored community token was issued. */
        val commDay = stringPreferencesKey("comm_day")

        /** Random community token for the stored day. */
        val commToken = stringPreferencesKey("comm_token")
    }

    private object MatrixKeys {
        /** Stored Matrix user id. */
        val user = stringPreferencesKey("mx_user")

        /** Stored Matrix access token. */
        val token = stringPreferencesKey("mx_token")

        /** Stored Matrix password. */
        val pw = stringPreferencesKey("mx_pw")

        /** Stored chosen community name. */
        val name = stringPreferencesKey("mx_name")
    }

    /** Returns the current app settings as a flow. */
    val settings: Flow<Settings> =
        context.store.data.map {
            // Each key falls back to a default when absent, so the flow always yields a complete
            // Settings object. An unknown stored language name maps to null and then to Lang.DE
            // instead of throwing. Notifications default to on at 8:55 and community mode defaults
            // to on.
            Settings(
                lang = it[SettingsKeys.lang]?.let { lang -> runCatching { Lang.valueOf(lang) }.getOrNull() } ?: Lang.DE,
                notifOn = it[SettingsKeys.notifOn] ?: true,
                notifHour = it[SettingsKeys.notifHour] ?: 8,
                notifMinute = it[SettingsKeys.notifMinute] ?: 55,
                testMode = it[SettingsKeys.testMode] ?: false,
                persona = it[SettingsKeys.persona] ?: "GOTTVATER",
                popupSeen = it[SettingsKeys.popupSeen],
                activePlan = it[SettingsKeys.activePlan],
                planStart = it[SettingsKeys.planStart],
                readScale = it[SettingsKeys.readScale] ?: 1f,
                community = it[SettingsKeys.community] ?: true,
            )
        }

    /**
     * Returns the community token for the given day. A new random token is created and
     * stored when the stored token belongs to another day or is missing or empty.
     */
    suspend fun commToken(day: String): String {
        var token = ""
        // Assigned inside the edit block and read only after edit returns, so the caller gets the
        // value that was actually written. DataStore runs the edit block atomically, so concurrent
        // callers for the same day see one stored token rather than racing to create two.
        context.store.edit {
            // A token is reused only when the stored day equals the requested day exactly. A
            // different day string, a missing day or a missing token all fall through to an empty
            // value and force a new token.
            token = if (it[SettingsKeys.commDay] == day) it[SettingsKeys.commToken] ?: "" else ""
            if (token.isEmpty()) {
                // Stripping the dashes leaves 32 hexadecimal characters, for example "3f2a...9c"
                // instead of "3f2a-...-9c".
                token = UUID.randomUUID().toString().replace("-", "")
                // The day and the token are written together in the same edit, so they can't
                // disagree after a crash partway through.
                it[SettingsKeys.commDay] = day
                it[SettingsKeys.commToken] = token
            }
        }
        return token
    }

    /** Persists whether community mode is turned on (default: on). */
    suspend fun setCommunity(on: Boolean) =
        context.store.edit {
            it[SettingsKeys.community] = on
        }

    /** Returns the stored Matrix session, or null if none is stored. */
    suspend fun mxSession(): Matrix.Session? {
        // Takes a single snapshot, so the user id and token come from the same stored state. Later
        // changes are not observed.
        val prefs = context.store.data.first()
        // A session needs both the user id and the token. If either is absent there is no session,
        // even when the other is stored.
        val user = prefs[MatrixKeys.user] ?: return null
        val token = prefs[MatrixKeys.token] ?: return null
        return Matrix.Session(user, token)
    }

    /** Persists a Matrix session together with its password and community name. */
    suspend fun saveMx(
        s: Matrix.Session,
        pw: String,
        name: String,
    ) = context.store.edit {
        // All four Matrix values are written in one edit, so a reader never sees a new user id
        // paired with an old token.
        it[MatrixKeys.user] = s.userId
        it[MatrixKeys.token] = s.token
        it[MatrixKeys.pw] = pw
        it[MatrixKeys.name] = name
    }

    /** Returns the stored community name, or null. */
    val mxName: Flow<String?> =
        context.store.data.map {
            it[MatrixKeys.name]
        }

    /** Persists the reader's chosen community name. */
    suspend fun setMxName(name: String) =
        context.store.edit {
            it[MatrixKeys.name] = name
        }

    /** Persists the selected language. */
    suspend fun setLang(l: Lang) =
        context.store.edit {
            it[SettingsKeys.lang] = l.name
        }

    /** Persists whether the app runs in test mode. */
    suspend fun setTestMode(on: Boolean) =
        context.store.edit {
            it[SettingsKeys.testMode] = on
        }

    /** Persists the selected persona. */
    suspend fun setPersona(p: String) =
        context.store.edit {
            it[SettingsKeys.persona] = p
        }

    /** Persists the reading-screen text scale factor. */
    suspend fun setReadScale(s: Float) =
        context.store.edit {
            it[SettingsKeys.readScale] = s
        }

    /** Persists the date on which the popup was seen, or clears it. */
    suspend fun popupSeen(date: String?) =
        context.store.edit {
            // Passing null removes the key, so the settings flow reports popupSeen as null again.
            if (date == null) {
                it.remove(SettingsKeys.popupSeen)
            } else {
                it[SettingsKeys.popupSeen] = date
            }
        }

    /** Persists notification settings. */
    suspend fun setNotif(
        on: Boolean,
        hour: Int,
        minute: Int,
    ) = context.store.edit {
        // The hour and minute are stored as given, with no range check here.
        it[SettingsKeys.notifOn] = on
        it[SettingsKeys.notifHour] = hour
        it[SettingsKeys.notifMinute] = minute
    }

    /** Persists the active reading plan and its start date. */
    suspend fun startPlan(
        id: String,
        date: String,
    ) = context.store.edit {
        it[SettingsKeys.activePlan] = id
        it[SettingsKeys.planStart] = date
    }
}
