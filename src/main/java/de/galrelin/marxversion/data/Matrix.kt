/*
 * Talks to a Matrix homeserver's client API over plain HttpURLConnection, for reader comments
 * attached to chapters. It registers an account through interactive auth (registration token
 * stage, then dummy stage), sets a display name, joins a chapter room by alias, and sends, lists
 * and redacts messages. The Session returned by register supplies the bearer token for every later
 * call, and the room id from join is what send, comments and redact expect. Every public method
 * switches to Dispatchers.IO and turns any exception into null, false or an empty list, so callers
 * never see errors.
 */
package de.galrelin.marxversion.data

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Minimaler Matrix-Client: Registrierung mit Registrierungstoken, Anzeigename,
 *  Kapitel-Räume betreten sowie Kommentare senden, lesen und löschen. */
object Matrix {
    /**
     * Every path given to call is appended to this base; the omm.matrix system property overrides
     * the default host.
     */
    private val HS = System.getProperty("omm.matrix", "https://chat.example") + "/_matrix/client/v3"
    const val SERVER = "chat.example"

    data class Session(val userId: String, val token: String)
    data class Comment(val id: String, val sender: String, val name: String, val text: String,
                       val ts: Long, val page: Int?)

    /**
     * For example kap "III" becomes "#omm-kap-iii:chat.example".
     */
    fun alias(kap: String) = "#omm-kap-${kap.lowercase()}:$SERVER"

    // ── Registrierung (UIAA: Token → dummy-Fallback) ─────────────────────────
    suspend fun register(name: String, regToken: String): Pair<Session, String>? =
        withContext(Dispatchers.IO) {
            runCatching {
                // For example "Anna Müller!" becomes "annamller", since ü and punctuation are
                // dropped; a name with no ASCII letters or digits falls back to "leser".
                val base = name.lowercase().replace(Regex("[^a-z0-9]"), "").take(12).ifEmpty { "leser" }
                // The four hex characters from two random bytes make clashes with existing
                // usernames less likely.
                val localpart = "$base-${hex(2)}"
                // 32 hex characters; the password is returned to the caller and not kept here.
                val password = hex(16)
                val body = JSONObject().put("username", localpart).put("password", password)
                    .put("initial_device_display_name", "Oh My Marx")
                // The first attempt carries no auth, so a server with interactive auth replies 401
                // with a session id and the stages already completed.
                var (code, json) = call("POST", "/register", body)
                // At most three authenticated retries. Once the code is no longer 401, the
                // remaining iterations do nothing.
                repeat(3) {
                    if (code != 401) return@repeat
                    val sess = json.optString("session")
                    val done = json.optJSONArray("completed")?.let { a ->
                        (0 until a.length()).map { a.getString(it) }
                    } ?: emptyList()
                    // The token stage is sent first; after the server lists it as completed, the
                    // dummy stage is sent.
                    val auth = if ("m.login.registration_token" !in done)
                        JSONObject().put("type", "m.login.registration_token").put("token", regToken).put("session", sess)
                    else JSONObject().put("type", "m.login.dummy").put("session", sess)
                    // Copying through toString leaves body without an auth field for the next
                    // round.
                    val withAuth = JSONObject(body.toString()).put("auth", auth)
                    val r = call("POST", "/register", withAuth); code = r.first; json = r.second
                }
                // Still 401 after three retries, or any other status, gives null.
                if (code != 200) null
                else {
                    val s = Session(json.getString("user_id"), json.getString("access_token"))
                    // The result of setName is ignored, so registration succeeds even if the
                    // display name is not set.
                    setName(s, name)
                    s to password
                }
            }.getOrNull()
        }

    suspend fun setName(s: Session, name: String): Boolean = withContext(Dispatchers.IO) {
        runCatching { call("PUT", "/profile/${enc(s.userId)}/displayname",
            JSONObject().put("displayname", name), s.token).first == 200 }.getOrDefault(false)
    }

    // ── Raum betreten (über den Kapitel-Alias) ───────────────────────────────
    suspend fun join(s: Session, alias: String): String? = withContext(Dispatchers.IO) {
        runCatching {
            // The alias is encoded so that '#' and ':' survive in the path.
            val (code, json) = call("POST", "/join/${enc(alias)}", JSONObject(), s.token)
            if (code == 200) json.getString("room_id") else null
        }.getOrNull()
    }

    // ── Senden / Lesen ───────────────────────────────────────────────────────
    suspend fun send(s: Session, room: String, text: String, page: Int?, name: String): Boolean =
        withContext(Dispatchers.IO) {
            runCatching {
                val content = JSONObject().put("msgtype", "m.text").put("body", text)
                    .put("de.ohmymarx.name", name)
                // The page key is only written when present, which lets comments map its absence
                // back to null.
                if (page != null) content.put("de.ohmymarx.page", page)
                // The millisecond clock serves as the transaction id in the send path.
                val txn = "omm${System.currentTimeMillis()}"
                call("PUT", "/rooms/${enc(room)}/send/m.room.message/$txn", content, s.token).first == 200
            }.getOrDefault(false)
        }

    suspend fun comments(s: Session, room: String): List<Comment> = withContext(Dispatchers.IO) {
        runCatching {
            // dir=b returns the newest events first, at most 300, so older messages are never
            // listed.
            val (code, json) = call("GET", "/rooms/${enc(room)}/messages?dir=b&limit=300", null, s.token)
            if (code != 200) emptyList() else {
                // A missing chunk throws, and the caller then gets an empty list.
                val arr = json.getJSONArray("chunk")
                (0 until arr.length()).map { arr.getJSONObject(it) }
                    .filter { it.optString("type") == "m.room.message" && it.optJSONObject("content")?.has("body") == true }
                    .map { e ->
                        val c = e.getJSONObject("content")
                        val sender = e.getString("sender")
                        // Without a name field, the display name is the sender's localpart, e.g.
                        // "@anna-3fa1:chat.example" gives "anna-3fa1".
                        Comment(
                            id = e.getString("event_id"),
                            sender = sender,
                            name = c.optString("de.ohmymarx.name").ifBlank { sender.substringAfter('@').substringBefore(':') },
                            text = c.getString("body"),
                            ts = e.optLong("origin_server_ts"),
                            page = if (c.has("de.ohmymarx.page")) c.optInt("de.ohmymarx.page") else null
                        )
                    }.reversed() // vom Server absteigend → chronologisch
            }
        }.getOrDefault(emptyList())
    }

    suspend fun redact(s: Session, room: String, eventId: String): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val txn = "omm${System.currentTimeMillis()}"
            // The event id is encoded like the room id, since both may hold reserved characters.
            call("PUT", "/rooms/${enc(room)}/redact/${enc(eventId)}/$txn", JSONObject(), s.token).first == 200
        }.getOrDefault(false)
    }

    // ── HTTP ─────────────────────────────────────────────────────────────────
    private fun call(method: String, path: String, body: JSONObject?, token: String? = null): Pair<Int, JSONObject> {
        val c = (URL("$HS$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 6000; readTimeout = 8000
            setRequestProperty("Content-Type", "application/json")
            if (token != null) setRequestProperty("Authorization", "Bearer $token")
            // Writing the body inside apply opens the output stream, which needs doOutput to be
            // set first.
            if (body != null) { doOutput = true; outputStream.use { it.write(body.toString().toByteArray()) } }
        }
        // Reading responseCode sends the request and blocks until the server answers or a timeout
        // throws.
        val code = c.responseCode
        // Statuses of 400 and above come from errorStream. A missing stream or non-JSON text
        // yields an empty JSONObject, so callers always get the status code.
        val text = (if (code >= 400) c.errorStream else c.inputStream)?.bufferedReader()?.readText() ?: "{}"
        return code to (runCatching { JSONObject(text) }.getOrNull() ?: JSONObject())
    }

    /**
     * URLEncoder does form encoding, turning spaces into '+'. A literal '+' is already "%2B", so
     * this replacement only affects spaces.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")
    private fun hex(bytes: Int): String {
        val b = ByteArray(bytes); SecureRandom().nextBytes(b)
        // Each byte becomes two lowercase hex digits; Formatter treats negative bytes as unsigned,
        // so bytes * 2 characters result.
        return b.joinToString("") { "%02x".format(it) }
    }
}
