/*
 * Covers the daily reminder with WorkManager, the worker's notification, the notification intent's
 * extras reaching AppVm, and the home-screen widget. Before each test, WorkManager is replaced by
 * its test setup with a synchronous executor, so scheduling and cancelling take effect at once.
 * The compose rule launches no activity: one test builds MainActivity itself from an intent and
 * only needs the rule to wait. Stubs and cleared preferences give default settings, so texts are
 * quoted in German.
 */
package de.galrelin.marxversion.notify

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import de.galrelin.marxversion.MainActivity
import de.galrelin.marxversion.MarxApp
import de.galrelin.marxversion.R
import de.galrelin.marxversion.Stubs
import de.galrelin.marxversion.clearPrefs
import de.galrelin.marxversion.data.DayLog
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.logic.today
import de.galrelin.marxversion.ui.AppVm
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class ReminderTest {
    init { Stubs.start(); clearPrefs() }

    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<MarxApp>()
    private val wm get() = WorkManager.getInstance(app)

    @Before
    fun testWork() = WorkManagerTestInitHelper.initializeTestWorkManager(
        app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())

    /**
     * Only unfinished work under the unique name counts as pending.
     */
    private fun pending() = wm.getWorkInfosForUniqueWork(WORK).get().filter { !it.state.isFinished }

    @Test
    fun reminderOnSchedulesOnceOffCancels() {
        schedule(app, true, 8, 55)
        // Scheduling again replaces the earlier request instead of adding a second one.
        schedule(app, true, 9, 0)
        assertEquals(1, pending().size)
        schedule(app, false, 9, 0)
        assertEquals(0, pending().size)
    }

    @Test
    fun workerPostsVerseThatOpensPopup() = runBlocking {
        // Builds the worker directly and runs doWork, bypassing WorkManager's queue.
        assertTrue(TestListenableWorkerBuilder<LosungWorker>(app).build().doWork() is ListenableWorker.Result.Success)
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The notification body must be the quoted losung, and tapping it must open the activity
        // with the losung flag.
        assertEquals(quote(losung(app.content)!!, Lang.DE, null), n.extras.getCharSequence("android.text").toString())
        assertTrue(shadowOf(n.contentIntent).savedIntent.getBooleanExtra(MainActivity.EXTRA_LOSUNG, false))
    }

    @Test
    fun losungAndKriseExtrasReachPopupAndCrisis() {
        // Marks today's popup as seen first, so clearing it later shows the intent forced the
        // popup.
        runBlocking { app.prefs.popupSeen(today()) }
        val i = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_LOSUNG, true)
            .putExtra(MainActivity.EXTRA_POP, "krise")
        // create() alone is enough for AppVm to take the request from the intent before the
        // activity starts.
        val c = Robolectric.buildActivity(MainActivity::class.java, i).create()
        val vm = ViewModelProvider(c.get())[AppVm::class.java]
        assertEquals("krise", vm.popRequest.value)
        // Once the activity is visible, the popup is shown: the wait after this expects the force
        // flag consumed and the stored "seen today" removed.
        c.start().resume().visible()
        // Popup erzwungen: Flag verbraucht, "heute gesehen" vergessen
        rule.waitUntil(10_000) { !vm.forcePopup.value && runBlocking { app.prefs.settings.first() }.popupSeen == null }
    }

    @Test
    fun widgetShowsVerseAndStreak() {
        runBlocking {
            app.db.logs().day(DayLog(LocalDate.now().minusDays(1).toString(), "losung", 0))
            // Logs for yesterday and today make a streak of 2.
            app.db.logs().day(DayLog(today(), "losung", 0))
        }
        val sh = shadowOf(AppWidgetManager.getInstance(app))
        sh.bindAppWidgetId(1, ComponentName(app, Widget::class.java))
        // Widget id 1 is bound to the provider, so the refresh fills its views, which the shadow
        // then inflates for reading.
        refreshWidgets(app)
        val v = sh.getViewFor(1)
        assertEquals(quote(losung(app.content)!!, Lang.DE, null), v.findViewById<TextView>(R.id.w_verse)!!.text.toString())
        assertEquals("🔥 2", v.findViewById<TextView>(R.id.w_streak)!!.text.toString())
    }
}
