package de.galrelin.marxversion.data

import android.content.Context
import kotlinx.serialization.json.Json

/** Reads the bundled content and the translation tables from app assets. */
class ContentRepo(private val context: Context) {
    private val json = Json { ignoreUnknownKeys = true }

    lateinit var verses: List<Verse>; private set
    lateinit var chapters: List<Chapter>; private set
    lateinit var plans: List<Plan>; private set
    /**
     * Reading any of these before load() completes throws UninitializedPropertyAccessException.
     */
    private lateinit var notes: Map<Pair<String, String>, Note>
    private lateinit var byId: Map<String, Verse>
    // Translation tables are optional; languages whose file fails to load are left out.
    private var tables: Map<Lang, Tr> = emptyMap()

    private inline fun <reified T> read(name: String): T =
        context.assets.open("content/$name").bufferedReader().use { json.decodeFromString<T>(it.readText()) }

    /** Whether the core content (verses/notes/plans) is loaded. */
    var loaded: Boolean = false
        private set

    /**
     * Load all core content once; later calls return immediately.
     * Failures while reading the core files are thrown to the caller.
     */
    @Synchronized
    fun load() {
        // Set only after every core file has loaded, so a failed load throws again and the next
        // call retries from the start.
        if (loaded) return
        verses = read("verses.json")
        chapters = read("chapters.json")
        plans = read("plans.json")
        // Notes are keyed by the pair (kap, n); if two notes share a pair, the later one in the
        // file wins.
        notes = read<List<Note>>("notes.json").associateBy { it.kap to it.n }
        byId = verses.associateBy { it.id }
        // Optional translations: a missing/corrupt file just leaves English UI strings.
        tables = Lang.entries.mapNotNull { l ->
            runCatching { l to read<Tr>(l.file) }.getOrNull()
        }.toMap()
        loaded = true
    }

    fun verse(id: String): Verse? = byId[id]
    fun note(kap: String, n: String): Note? = notes[kap to n]
    /**
     * Scans every verse on each call, returning them in file order; an unknown kap yields an empty
     * list.
     */
    fun chapter(kap: String): List<Verse> = verses.filter { it.kap == kap }
    fun plan(id: String): Plan? = plans.firstOrNull { it.id == id }
    fun tr(lang: Lang) = tables[lang]
}
