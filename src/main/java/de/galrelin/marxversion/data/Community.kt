package de.galrelin.marxversion.data

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Mitlesen: meldet gelesene Seiten und Amen (nur Seite + Tages-Zufallszahl) und holt die Zahlen. */
object Community {
    private val BASE = System.getProperty("omm.community", "https://community.example")

    /** reads: Lesezahl je Seitenschlüssel; readers: heute Mitlesende; amens: heutige Amen. */
    data class Stats(val reads: Map<String, Int>, val readers: Int, val amens: Int)

    /** Example: MEW page 23 gives "mew-23". */
    fun pageKey(page: Int) = "mew-$page"

    suspend fun stats(keys: List<String> = emptyList()): Stats? = withContext(Dispatchers.IO) {
        runCatching {
            val (code, text) = call("/stats?" + form(null, keys), null)
            if (code != 200) null else JSONObject(text).let { j ->
                val r = j.optJSONObject("reads") ?: JSONObject()
                Stats(r.keys().asSequence().associateWith { r.getInt(it) }, j.getInt("readers"), j.getInt("amens"))
            }
        }.getOrNull()
    }

    suspend fun read(token: String, keys: List<String>): Boolean = withContext(Dispatchers.IO) {
        runCatching { call("/read", form(token, keys)).first == 200 }.getOrDefault(false)
    }

    suspend fun amen(token: String): Boolean = withContext(Dispatchers.IO) {
        runCatching { call("/amen", form(token, emptyList())).first == 200 }.getOrDefault(false)
    }

    // ── HTTP: GET ohne body, sonst POST als Formular ─────────────────────────
    private fun call(path: String, body: String?): Pair<Int, String> {
        val c = (URL("$BASE$path").openConnection() as HttpURLConnection).apply {
            connectTimeout = 6000; readTimeout = 8000
            if (body != null) {
                requestMethod = "POST"; doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                outputStream.use { it.write(body.toByteArray()) }
            }
        }
        val code = c.responseCode
        val text = (if (code >= 400) c.errorStream else c.inputStream)?.bufferedReader()?.readText() ?: ""
        return code to text
    }

    private fun form(token: String?, keys: List<String>) =
        (listOfNotNull(token?.let { "token" to it }) + keys.map { "key" to it })
            .joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }
}
