/*
 * Covers the settings sheet, the language switcher and the rendered voice, all through
 * MainActivity with the stubs running and the preferences cleared. Waits idle the Robolectric main
 * looper on every poll, so that work posted from other threads gets to run. The TTS engine and the
 * media player are Robolectric shadows that the tests drive by hand. Opening the settings fires
 * the engine's init, and the tests fill the engine's output files and report each utterance done.
 * The create listener captures every player the app makes, so its data source and state can be
 * checked.
 */
package de.galrelin.marxversion

import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeWithVelocity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.logic.Pcm
import de.galrelin.marxversion.logic.Wav
import de.galrelin.marxversion.ui.AppVm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException

/** Settings (reminder, voice chips, Hooked), the language button and the holy voices, through App(). */
@RunWith(AndroidJUnit4::class)
class SettingsTest {
    init { Stubs.start(); clearPrefs() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[AppVm::class.java]
    /**
     * The text the voice preview is expected to speak, compared with the shadow engine's last
     * spoken text.
     */
    private val sample = "Das Kapital ist verstorbne Arbeit, die sich nur vampyrmäßig belebt."

    /** Waits for a condition, running what other threads posted to the main looper. */
    private fun until(c: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); c() }
    /**
     * Besides loaded, start waits for the default values (DE, hour 8, test mode off), so a test
     * never starts on settings left over from a previous test.
     */
    private fun start() {
        until { vm.loaded.value && vm.settings.value.run { lang == Lang.DE && notifHour == 8 && !testMode } }
        rule.waitForIdle()
    }

    /** Opens the settings with ⚙ and lets the (shadow) TTS engine report ready. */
    private fun settings(): ShadowTextToSpeech {
        start()
        rule.onNodeWithText("⚙").performClick()
        rule.waitForIdle()
        // The shadow engine never reports ready on its own; calling onInit with SUCCESS on the
        // instance the sheet just created unlocks speaking and synthesis.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).also { it.onInitListener.onInit(TextToSpeech.SUCCESS) }
    }

    @Test
    fun reminderTimeVoiceAndHooked() {
        val tts = settings()
        // the wheel: drag the hours two rows on, 08:55 → 10:55
        rule.onNodeWithText("08:55").performClick()
        rule.onAllNodes(hasScrollToIndexAction())[0].performTouchInput {
            // An upward drag of 88 dp over 800 ms that ends at zero velocity, so no fling carries
            // the wheel past the two intended rows.
            swipeWithVelocity(center, center - Offset(0f, 88.dp.toPx()), 0f, 800)
        }
        rule.onNodeWithText("Save").performClick()
        until { vm.settings.value.notifHour == 10 }
        // The first toggle is the reminder switch; turning it off must keep the chosen 10:55.
        rule.onAllNodes(isToggleable())[0].performClick()
        until { !vm.settings.value.notifOn }
        assertEquals(10 to 55, vm.settings.value.run { notifHour to notifMinute })

        // Choosing the persona stores NORMAL and speaks the sample through the engine as a
        // preview.
        rule.onNodeWithText("🙂 Nüchtern").performScrollTo().performClick()
        until { vm.settings.value.persona == "NORMAL" }
        assertEquals(sample, tts.lastSpokenText)

        // The third toggle switches test mode on, which brings the Hooked explainer link into the
        // list.
        rule.onAllNodes(isToggleable())[2].performScrollTo().performClick()
        until { vm.settings.value.testMode }
        rule.onNodeWithText("📖 Hooked erklärt ➡").performScrollTo().assertIsDisplayed()
    }

    @Test
    fun languageButton() {
        start()
        rule.onNodeWithText("DE").performClick()
        // Exactly seven clickable entries inside the popup.
        rule.onAllNodes(hasAnyAncestor(isPopup()) and hasClickAction()).assertCountEquals(7)
        rule.onNodeWithText("Italiano", substring = true).performClick()
        until { vm.settings.value.lang == Lang.IT }
        rule.onAllNodesWithText("Oggi")[0].assertExists()       // from i18n_it.json
        // A key missing from the Italian table falls back to the English text.
        rule.onNodeWithText("Plans").assertExists()      // not in the table: English
        rule.onNodeWithText("IT").performClick()
        // Entries are matched by exact text including their four leading spaces; the Italian tap
        // gets by with a substring match.
        rule.onNodeWithText("    English").performClick()
        until { vm.settings.value.lang == Lang.EN }
        rule.onAllNodesWithText("Today")[0].assertExists()
        rule.onNodeWithText("EN").performClick()
        rule.onNodeWithText("    " + Lang.AR.native).performClick()
        until { vm.settings.value.lang == Lang.AR }
        rule.waitForIdle()
        val icon = rule.onNodeWithContentDescription("Today").fetchSemanticsNode().boundsInRoot
        val title = rule.onNodeWithText("Oh My Marx ☭").fetchSemanticsNode().boundsInRoot
        // In the Arabic layout the icon must lie to the right of the title, which proves the row
        // is mirrored.
        assertTrue("right-to-left: the icon sits right of the title", icon.left > title.left)
    }

    @Test
    fun holyVoiceRendersMixesAndPlays() {
        val tts = settings()
        // Every media source reports 1000 ms with no preparation delay, and the create listener
        // keeps the most recently created player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, s -> player = s }
        rule.onNodeWithText("☭☁️ Gottvater Marx").performScrollTo().performClick()
        // the engine's part: a WAV into each pass file, then "done" for its utterance
        val dir = File(rule.activity.cacheDir, "voice")
        val passes = { dir.listFiles { f -> f.name.startsWith("pass") && f.length() > 0 }.orEmpty() }
        // Waits for the two pass files the app hands to the engine before acting as the engine.
        until { passes().size == 2 }
        passes().forEach {
            it.writeBytes(Wav.write(Pcm(8000, FloatArray(80) { 0.5f })))
            // The utterance id is the file name without "pass-" and ".wav", which the test relies
            // on to report each pass as done.
            tts.utteranceProgressListener.onDone(it.name.removePrefix("pass-").removeSuffix(".wav"))
        }
        until { player != null }
        // After mixing, exactly one file remains in the voice cache: the output the player was
        // started on.
        val out = dir.listFiles()!!.single()
        assertEquals(DataSource.toDataSource(out.path), player!!.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        // 80 samples + 18 ms layer delay + 35 ms pre-delay + 2.2 s church tail at 8 kHz, normalised to 0.9
        val pcm = Wav.read(out.readBytes())
        // At 8 kHz: 18 ms is 144 samples, 35 ms is 280 and 2.2 s is 17600, added to the 80 dry
        // samples.
        assertEquals(80 + 144 + 280 + 17600, pcm.s.size)
        assertEquals(0.9f, pcm.s.maxOf { Math.abs(it) }, 0.001f)
        // a truncated cache file that the player refuses: the player is released, nothing crashes
        out.writeBytes(out.readBytes().copyOf(100))
        // The file is cut to 100 bytes, and the shadow player is told to throw on that source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(out.path), IOException("Prepare failed"))
        val first = player
        rule.onNodeWithText("☭☁️ Gottvater Marx").performClick()
        // A new player must appear for the second tap and end in END, so the failed prepare leaves
        // a released player and no crash.
        until { player !== first && player!!.state == ShadowMediaPlayer.State.END }
    }
}
