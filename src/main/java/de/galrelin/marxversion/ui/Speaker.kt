package de.galrelin.marxversion.ui

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.logic.Holy
import de.galrelin.marxversion.logic.Wav
import de.galrelin.marxversion.logic.holy
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Speaks verses through Android's TTS engine. Holy personas are rendered as one synthesis
 * pass per layer, mixed into a single WAV that is cached in cacheDir and played back.
 * Plain personas are spoken live. A failed render falls back to plain TTS.
 */
class Speaker(ctx: Context) {
    private val app = ctx.applicationContext
    private val tts: TextToSpeech
    private var ready = false
    private var pending: (() -> Unit)? = null
    var speaking by mutableStateOf(false)
        private set

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var job: Job? = null

    init {
        tts = TextToSpeech(app) { st ->
            ready = (st == TextToSpeech.SUCCESS)
            if (ready) {
                pending?.invoke()
            } else {
                Toast.makeText(app, "🔇 No text-to-speech engine — install “Speech Services by Google”", Toast.LENGTH_LONG).show()
            }
            pending = null
        }
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(u: String?) { if (u == PLAIN) speaking = true }
            override fun onDone(u: String?) {
                // Holy passes complete their waiter and return early, so a render never flips
                // speaking off while playback is pending.
                waits.remove(u)?.let { it.complete(true); return } // a holy render is being joined
                if (u == PLAIN) speaking = false
            }
            @Deprecated("old API, still abstract")
            override fun onError(u: String?) { failed(u) }
            override fun onError(u: String?, code: Int) { failed(u) }
        })
    }

    private fun failed(u: String?) {
        waits.remove(u)?.let { it.complete(false); return }
        if (u == PLAIN) speaking = false
    }

    fun sample(text: String, lang: Lang, persona: Persona) { stop(); say(text, lang, persona) }

    /** Same text + persona + language → same render. */
    private val inflight = ConcurrentHashMap<String, Deferred<File?>>()

    /** Same-verse render requests are deduplicated while one is in flight. */
    private fun renderAsync(text: String, lang: Lang, persona: Persona, h: Holy): Deferred<File?> {
        val k = persona.name + lang.code + text
        inflight[k]?.let { return it }
        // Started lazily so the map entry exists before the body can run and remove it; an eager
        // start could finish first and leave a stale entry.
        val d = scope.async(start = CoroutineStart.LAZY) {
            runCatching { render(text, lang, persona, h) }.getOrNull().also { inflight.remove(k) }
        }
        inflight[k] = d
        d.start()
        return d
    }

    /** Render in the background so the next Play is instant. Queues until the engine is
     *  ready unless a request is already queued; plain personas have nothing to render. */
    fun prerender(text: String, lang: Lang, persona: Persona) {
        val h = persona.holy ?: return
        val go: () -> Unit = { renderAsync(clean(text), lang, persona, h) }
        // A holy say() queued first is not replaced here; a later say() still overwrites a queued
        // prerender.
        if (ready) go() else if (pending == null) pending = go
    }

    /** Render + play `text` in `lang` as `persona`; a tap while speaking stops instead. */
    fun say(text: String, lang: Lang, persona: Persona) {
        if (speaking) { stop(); return }
        val t = clean(text)
        val go: () -> Unit = {
            val r = tts.setLanguage(lang.locale)
            if (r == TextToSpeech.LANG_MISSING_DATA || r == TextToSpeech.LANG_NOT_SUPPORTED)
                Toast.makeText(app, "🔇 ${lang.native}: voice missing — Android settings › Text-to-speech › install voice data", Toast.LENGTH_LONG).show()
            val h = persona.holy
            if (h == null) plain(t, persona) else {
                speaking = true
                val d = renderAsync(t, lang, persona, h)
                // A cancelled job (stop) must not start playback when the render lands.
                job = scope.launch {
                    val f = d.await()
                    withContext(Dispatchers.Main) {
                        // Cancellation from stop() is checked on the main thread just before
                        // playback, so a late render never starts sound after a stop.
                        if (!isActive) return@withContext
                        if (f == null) plain(t, persona) else play(f)
                    }
                }
            }
        }
        // Without an engine, go never runs and speaking stays false for plain personas.
        if (ready) go() else pending = go  // only the latest verse matters
    }

    private fun plain(text: String, persona: Persona) {
        // The engine's pitch is shared with background renders, so setting it and queueing go together.
        synchronized(tts) { tts.run {
            setPitch(persona.pitch); setSpeechRate(persona.rate)
            speak(text, TextToSpeech.QUEUE_FLUSH, null, PLAIN)
        } }
    }

    /** Synthesis passes awaiting completion, keyed by utterance id. */
    private val waits = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()

    /** Synthesize + layer the verse; null = engine error / timeout → caller falls back. */
    private suspend fun render(text: String, lang: Lang, persona: Persona, h: Holy): File? {
        val dir = File(app.cacheDir, "voice").apply { mkdirs() }
        // The file name is the hex of the key's String.hashCode(), so two different verses that
        // collide share one cache file.
        val file = File(dir, String.format("%08x.wav", (persona.name + lang.code + text).hashCode()))
        // 44 bytes is a bare WAV header; anything no longer than that is treated as an empty or
        // interrupted render and redone.
        if (file.length() > 44) return file // already rendered — this is what makes repeats instant

        tts.setLanguage(lang.locale)
        val passes = ArrayList<Pair<File, CompletableDeferred<Boolean>>>()
        h.layers.forEachIndexed { i, layer ->
            val id = "holy$i-${System.nanoTime()}"
            val f = File(dir, "pass-$id.wav")
            val done = CompletableDeferred<Boolean>()
            waits[id] = done
            synchronized(tts) { tts.run {
                setPitch(layer.pitch); setSpeechRate(persona.rate)
                if (synthesizeToFile(text, Bundle(), f, id) != TextToSpeech.SUCCESS) {
                    // Earlier passes already queued keep their waiters; only this pass's waiter is
                    // removed.
                    waits.remove(id); return null // engine refused this request
                }
            } }
            passes += f to done
        }
        // All layers must report success within 60 s; a single failed or timed-out pass discards
        // the whole render and the caller speaks plainly.
        if (withTimeoutOrNull(60_000L) { passes.all { (_, d) -> d.await() } } != true) {
            return null
        }

        val wavs = passes.map { (f, _) -> Wav.read(f.readBytes()) }
        file.writeBytes(Wav.write(holy(wavs, h)))
        passes.forEach { it.first.delete() }
        // Keep ~30 finished verses; older ones are deleted.
        dir.listFiles { f -> f.name != file.name && !f.name.startsWith("pass") }
            ?.sortedByDescending { it.lastModified() }?.drop(29)?.forEach { it.delete() }
        return file
    }

    private var player: MediaPlayer? = null

    /** Strip citation [refs] so they aren't read aloud, and cap to the engine's input limit. */
    private fun clean(s: String) = s.replace(Regex("\\[\\d+[a-z]?]"), "")
        .take(TextToSpeech.getMaxSpeechInputLength() - 1)

    private fun play(f: File) {
        player?.release()
        player = MediaPlayer().apply {
            // The identity check keeps a newer player from being cleared when an older one
            // finishes.
            setOnCompletionListener { mp -> speaking = false; mp.release(); if (player === mp) player = null }
            // A corrupt or partial WAV must not strand the UI on "speaking" forever.
            setOnErrorListener { mp, _, _ -> speaking = false; mp.release(); if (player === mp) player = null; true }
            // A truncated or unreadable cache file throws here instead of reaching the error
            // listener, so it ends the same way, with no player kept.
            try { setDataSource(f.path); prepare(); start() } catch (e: IOException) { speaking = false; release(); player = null; return }
        }
    }

    /** Pauses media playback; live TTS cannot be paused, so it is stopped instead. */
    fun pause() {
        when {
            player?.isPlaying == true -> player?.pause()
            // Player is null while a holy render is still in flight too, so pause then cancels it.
            speaking && player == null -> stop()
        }
    }
    /**
     * Only a paused player resumes; live TTS after pause was stopped and cannot resume.
     */
    fun resume() { if (player?.isPlaying == false && speaking) player?.start() }

    fun stop() {
        job?.cancel(); job = null
        // stop() may throw in some player states; release must still happen.
        player?.let { runCatching { it.stop() }; it.release() }; player = null
        tts.stop(); speaking = false
    }
    /**
     * After close the scope is cancelled, so later say() or prerender() calls start nothing.
     */
    fun close() { stop(); scope.cancel(); tts.shutdown() }

    private companion object { const val PLAIN = "marx" }
}
