package de.galrelin.marxversion.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import de.galrelin.marxversion.MarxApp
import de.galrelin.marxversion.data.Community
import de.galrelin.marxversion.data.DayLog
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.data.Mark
import de.galrelin.marxversion.data.Matrix
import de.galrelin.marxversion.data.ReadLog
import de.galrelin.marxversion.data.Settings
import de.galrelin.marxversion.data.Verse
import de.galrelin.marxversion.logic.DayTime
import de.galrelin.marxversion.logic.Feast
import de.galrelin.marxversion.logic.dailyPool
import de.galrelin.marxversion.logic.today
import de.galrelin.marxversion.notify.LosungWorker
import de.galrelin.marxversion.notify.refreshWidgets
import de.galrelin.marxversion.notify.schedule
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Anwendungszustand – fasst Vers, Gelesen-Status, Pläne, Prägung und Erinnerung zusammen. */
class AppVm(app: Application) : AndroidViewModel(app) {
    internal val marx = app as MarxApp
    val content = marx.content
    // Der Inhalt wird im Hintergrund geladen; bis dahin false.
    private val _loaded = MutableStateFlow(content.loaded)
    val loaded: StateFlow<Boolean> = _loaded

    /** Wird true, sobald die Einstellungen das erste Mal geliefert wurden. */
    val prefsReady = MutableStateFlow(false)
    /**
     * The first emission flips prefsReady, which tells real settings apart from the Settings()
     * default.
     */
    val settings = marx.prefs.settings
        .onEach { prefsReady.value = true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, Settings())
    val marks = marx.db.marks().all()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val readIds = marx.db.logs().readIds().map { it.toSet() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    val days = marx.db.logs().days()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Zähler für "nächster Vers"
    val reroll = MutableStateFlow(0)
    // Erzwingt das Vers-Popup erneut
    val forcePopup = MutableStateFlow(false)
    val popRequest = MutableStateFlow<String?>(null)
    // Zur Laufzeit angehängte Karten – neueste zuerst, höchstens 10
    val extraCards = MutableStateFlow<List<CardItem>>(emptyList())
    /**
     * Newest first and capped: with 10 cards present, adding one drops the oldest.
     */
    fun addCard(c: CardItem) { extraCards.value = (listOf(c) + extraCards.value).take(10) }
    val homeJump = MutableStateFlow(0)

    // Gemeinschaftszahlen vom Server – nur bei eingeschalteter Gemeinschaft gefüllt.
    val crowd = MutableStateFlow<Community.Stats?>(null)
    val pageReads = MutableStateFlow<Map<Int, Int>>(emptyMap())

    // Diskutieren per Matrix – Anzeigename, Nachrichten je Kapitel-Raum, dessen Raum-ID je Kapitel
    val mxName = marx.prefs.mxName.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val comments = MutableStateFlow<Map<String, List<Matrix.Comment>>>(emptyMap())
    private val rooms = mutableMapOf<String, String>()

    // Test-/Vorschaumodus der Belegungen; null = echtes heute.
    val feastPreview = MutableStateFlow<Feast?>(null)
    val timePreview = MutableStateFlow<DayTime?>(null)

    // Vers-Pool für den Tagesvers, erst bei Bedarf berechnet.
    private val pool: List<Verse> by lazy { dailyPool(content.verses) }

    init {
        viewModelScope.launch(Dispatchers.IO) {
            content.load()
            // Set before the widget refresh so widgets see loaded content.
            _loaded.value = true
            refreshWidgets(app) // Widgets nach dem Laden aktualisieren
        }
    }

    /** Gemeinschaftsfunktionen eingeschaltet? */
    private val on get() = settings.value.community

    fun setCommunity(on: Boolean) = viewModelScope.launch {
        marx.prefs.setCommunity(on)
        // Switching off clears all server figures at once so nothing stale stays visible.
        if (on) refreshCrowd() else { crowd.value = null; pageReads.value = emptyMap() }
    }

    fun refreshCrowd() = viewModelScope.launch {
        if (!on) return@launch
        // A failed fetch (null) keeps the previous numbers instead of clearing them.
        Community.stats()?.let { crowd.value = it }
    }

    /** Eine aufgeschlagene Seite melden und deren Lesezahl holen. */
    fun pageSeen(page: Int?) = viewModelScope.launch {
        // Nothing is sent while community is off or no page is open.
        if (!on || page == null) return@launch
        val kap = Community.pageKey(page)
        Community.read(marx.prefs.commToken(today()), listOf(kap))
        Community.stats(listOf(kap))?.let {
            // Merges into the existing map, so counts for other pages stay; a page missing from
            // the reply is stored as 0.
            pageReads.value = pageReads.value + (page to (it.reads[kap] ?: 0))
            crowd.value = it
        }
    }

    // ---------- Diskutieren (Matrix) ----------
    val commentsAvailable get() = "qrOhKJClHO5lW.ny".isNotBlank()

    /** Vorhandene Sitzung oder mit dem Namen (Spitzname) eine neue Stimme eröffnen. */
    internal suspend fun session(name: String? = null): Matrix.Session? {
        // A stored session always wins, so the name argument only matters on the very first post.
        marx.prefs.mxSession()?.let { return it }
        // A blank or missing name ends here with null, so no account is ever registered without a
        // nickname; the lambda's return leaves session itself.
        val n = name?.trim().orEmpty().ifEmpty { return null }
        return Matrix.register(n, "qrOhKJClHO5lW.ny")
            ?.also { (s, pass) -> marx.prefs.saveMx(s, pass, n) }
            ?.first
    }

    /**
     * Room IDs are cached per chapter key for the life of this ViewModel, so later loads and posts
     * skip the join call; a failed join is not cached and is retried next time.
     */
    private suspend fun room(s: Matrix.Session, kap: String): String? =
        rooms[kap] ?: Matrix.alias(kap).let { Matrix.join(s, it) }?.also { rooms[kap] = it }

    /** Fetches the chapter's comments, then merges them into the map as it is after the fetch, so
     *  lists of other chapters loaded meanwhile stay. */
    private suspend fun reloadComments(s: Matrix.Session, room: String, kap: String) =
        Matrix.comments(s, room).let { comments.value = comments.value + (kap to it) }

    fun loadComments(kap: String) = viewModelScope.launch {
        if (!on || !commentsAvailable) return@launch
        val s = session() ?: return@launch
        val room = room(s, kap) ?: return@launch
        reloadComments(s, room, kap)
    }

    fun postComment(kap: String, page: Int?, text: String, name: String?, done: (Boolean) -> Unit) = viewModelScope.launch {
        // room is only looked up once a session exists; either being null reports failure through
        // done.
        val s = session(name); val room = s?.let { room(it, kap) }
        if (s == null || room == null) { done(false); return@launch }
        // The stored display name takes precedence over the name typed in this call.
        val ok = Matrix.send(s, room, text.trim(), page, mxName.value ?: name.orEmpty())
        // After a successful send the whole chapter thread is reloaded rather than appending
        // locally.
        if (ok) reloadComments(s, room, kap)
        done(ok)
    }

    fun deleteComment(kap: String, id: String) = viewModelScope.launch {
        val s = session() ?: return@launch
        val room = room(s, kap) ?: return@launch
        if (Matrix.redact(s, room, id))
            // The list is only reloaded when the redaction succeeded.
            reloadComments(s, room, kap)
    }

    fun rename(name: String) = viewModelScope.launch {
        renameMx(this@AppVm, name)
    }

    suspend fun myUserId(): String? = marx.prefs.mxSession()?.userId

    /** Vers des Tages; an Festtagen ohne Umwürfeln der Festvers. */
    fun verseOfDay(r: Int, feast: Feast?): Verse? {
        // The feast verse applies only to the first draw (r == 0); any reroll, or a feast verse
        // missing from the content, falls back to the daily pool.
        if (feast != null && r == 0)
            content.verse(feast.verse)?.let { return it }
        // Pool, date and counter fully determine the pick, so the same day and counter always
        // yield the same verse.
        return de.galrelin.marxversion.logic.verseOfDay(pool, today(), r)
    }

    /** Vers für ein Datum: Festvers, sonst aus dem Pool. */
    fun losungOn(d: LocalDate): Verse? =
        Feast.on(d)?.let { content.verse(it.verse) }
            ?: de.galrelin.marxversion.logic.verseOfDay(pool, d.toString(), 0)

    private fun widgets() = viewModelScope.launch(Dispatchers.IO) { refreshWidgets(getApplication()) }

    // ---------- Marks ----------
    fun mark(id: String) = marx.db.marks().one(id)

    private fun edit(id: String, f: (Mark) -> Mark) = viewModelScope.launch {
        val m = marx.db.marks()
        // An unknown id starts from a fresh Mark(id); every edit stamps updatedAt with the current
        // time.
        m.put(f(m.get(id) ?: Mark(id)).copy(updatedAt = System.currentTimeMillis()))
    }

    /**
     * Choosing the colour already set removes the highlight, so the same call toggles it.
     */
    fun highlight(id: String, color: Int?) = edit(id) { it.copy(highlight = if (it.highlight == color) null else color) }
    fun bookmark(id: String) = edit(id) { it.copy(bookmark = !it.bookmark) }
    /**
     * Blank text stores null instead of an empty note.
     */
    fun note(id: String, text: String) = edit(id) { it.copy(note = text.ifBlank { null }) }

    /** Als gelesen zählen. */
    fun read(ids: List<String>) = viewModelScope.launch {
        // Every id is logged with the current time.
        readLogs(this@AppVm, ids)
    }

    fun dayDone(planId: String, planDay: Int, verseIds: List<String>) = viewModelScope.launch {
        marx.db.logs().day(DayLog(today(), planId, planDay))
        // Die Verse des Tages als gelesen zählen
        read(verseIds)
        widgets()
    }

    /** Den Tag über das Popup abhaken und den Vers als gelesen zählen. */
    fun amen(verseId: String) = viewModelScope.launch {
        // Popup check-off is logged as plan "losung", day 0, for today.
        marx.db.logs().day(DayLog(today(), "losung", 0))
        read(listOf(verseId))
        popupDone()
        widgets()
        // Gemeinschaft (opt-in): einen Amen mehr an den Server
        if (on) { Community.amen(marx.prefs.commToken(today())); refreshCrowd() }
    }

    // ---------- Pläne ----------
    fun startPlan(id: String) = viewModelScope.launch { marx.prefs.startPlan(id, today()) }

    // ---------- Einstellungen ----------
    fun setLang(l: Lang) = viewModelScope.launch { marx.prefs.setLang(l); widgets() }

    fun setTestMode(on: Boolean) = viewModelScope.launch { marx.prefs.setTestMode(on) }

    /** Persona speichern. */
    fun setPersona(p: Persona) = viewModelScope.launch { marx.prefs.setPersona(p.name) }

    /** Lesegröße, begrenzt auf 0,7 bis 2. */
    fun setReadScale(s: Float) = viewModelScope.launch { marx.prefs.setReadScale(s.coerceIn(0.7f, 2f)) }

    fun popupDone() = viewModelScope.launch { forcePopup.value = false; marx.prefs.popupSeen(today()) }

    fun setNotif(on: Boolean, h: Int, m: Int) = viewModelScope.launch {
        marx.prefs.setNotif(on, h, m); schedule(getApplication(), on, h, m)
    }

    // ---------- Tests ----------
    /** Stößt das Erinnerungs-Modul per OneTimeRequest jetzt an. */
    fun testNotifNow(): Operation = WorkManager.getInstance(getApplication()).enqueue(OneTimeWorkRequest.Builder(LosungWorker::class.java).build())

    /** Nimmt den DayLog für heute zurück. */
    fun testUndoDay() = viewModelScope.launch { marx.db.logs().undoDay(today()); widgets() }

    /** Schaltet durch: echtes heute → jede Belegung → wieder echtes heute. */
    fun testNextFeast() { val i = feastPreview.value?.ordinal ?: -1; feastPreview.value = Feast.entries.getOrNull(i + 1) }
    fun testNextTime() { val i = timePreview.value?.ordinal ?: -1; timePreview.value = DayTime.entries.getOrNull(i + 1) }
}
