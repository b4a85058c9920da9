package de.galrelin.marxversion

import android.app.Application
import androidx.work.Configuration
import de.galrelin.marxversion.data.ContentRepo
import de.galrelin.marxversion.data.MarxDb
import de.galrelin.marxversion.data.Prefs
import de.galrelin.marxversion.notify.ensureChannel

/** Holds the app-wide instances, created lazily on first use. */
class MarxApp : Application(), Configuration.Provider {
    // WorkManager startet bei Bedarf auch ohne den Startup-Provider (Robolectric startet keine Provider).
    override val workManagerConfiguration get() = Configuration.Builder().build()
    val content: ContentRepo by lazy { ContentRepo(this) }
    /**
     * Lazy, so the database is opened only when first used rather than at process start.
     */
    val db: MarxDb by lazy { MarxDb.create(this) }
    val prefs: Prefs by lazy { Prefs(this) }

    override fun onCreate() {
        super.onCreate()
        // Runs on every process start, before any notification can be posted; creating an existing
        // channel again is harmless.
        ensureChannel(this)
    }
}
