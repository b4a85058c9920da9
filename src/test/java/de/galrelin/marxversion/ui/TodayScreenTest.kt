/*
 * Checks the Today screen of MainActivity under Robolectric against the AppVm's flows. Each test
 * first calls start, which waits for the VM to load, fixes the popup state and empties the Room
 * tables, because DataStore and the database outlive a single test. Tests then act through clicks
 * and swipes or by writing to the VM and the database directly. They wait up to W on the days,
 * settings and extraCards flows for the outcome.
 */
package de.galrelin.marxversion.ui

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.galrelin.marxversion.MainActivity
import de.galrelin.marxversion.Stubs
import de.galrelin.marxversion.clearPrefs
import de.galrelin.marxversion.data.DayLog
import de.galrelin.marxversion.data.Lang
import de.galrelin.marxversion.logic.Feast
import de.galrelin.marxversion.logic.today
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

// großzügig: der erste Test einer JVM lädt unter Robolectric sehr langsam
private const val W = 30_000L

@RunWith(AndroidJUnit4::class)
class TodayScreenTest {
    init { Stubs.start(); clearPrefs() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val vm get() = ViewModelProvider(rule.activity)[AppVm::class.java]
    /**
     * True once any logged day carries today's date, whatever plan or day number it has.
     */
    private fun doneToday() = vm.days.value.any { it.date == today() }

    private fun start(closePopup: Boolean = true) {
        // Both flags must be set before the database or the settings are touched.
        rule.waitUntil(W) { vm.loaded.value && vm.prefsReady.value }
        // DataStore und Room leben hier über Tests hinweg: Tage leeren, Popup-Stand setzen
        val db = vm.marx.db
        // popupDone marks the popup as seen today, and popupSeen(null) clears that mark, so
        // settings.popupSeen no longer equals today.
        if (closePopup) vm.popupDone() else runBlocking { vm.marx.prefs.popupSeen(null) }
        // cleared again until the flow reports it: its first read may come before Room watches the table
        rule.waitUntil(W) { runBlocking(Dispatchers.IO) { db.clearAllTables() }; vm.days.value.isEmpty() }
        // Waits until the settings flow reflects that choice: popupSeen equals today exactly when
        // closePopup is true.
        rule.waitUntil(W) { (vm.settings.value.popupSeen == today()) == closePopup }
        rule.waitForIdle()
    }

    @Test
    fun todaysVerseAndAmen() {
        start()
        // The verse is found by its content description, which must equal the German quote of the
        // VM's verse for index 0 and today's feast.
        val q = vm.verseOfDay(0, Feast.on(LocalDate.now()))!!.quoteDe
        rule.waitUntil(W) { rule.onAllNodesWithContentDescription(q).fetchSemanticsNodes().isNotEmpty() }
        // Requiring both the text and a click action keeps other nodes showing "Amen" out of the
        // match.
        val amen = hasText("Amen") and hasClickAction()
        rule.onNode(amen).performScrollTo().performClick()
        rule.waitUntil(W) { doneToday() }
        // Once today is logged, the button is gone.
        rule.onNode(amen).assertDoesNotExist()
    }

    @Test
    fun streakAndStampsFollowDays() {
        start()
        // gestern und vor drei Tagen: vorgestern wird zum Ruhetag
        runBlocking { listOf(1L, 3L).forEach { vm.marx.db.logs().day(DayLog(LocalDate.now().minusDays(it).toString(), "losung", 0)) } }
        // Both rows written straight to the DAO have to reach the days flow before the texts are
        // checked.
        rule.waitUntil(W) { vm.days.value.size == 2 }
        // Days 1 and 3 back with a rest day between them give a two-day streak and two reading
        // days.
        listOf("🔥 2 Tage Kette", "☕ Ruhetag — die Kette hält.", "🎫 Stempelkarte 1 — noch 6 Stempel", "📅 2 Lesetage")
            .forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun planDayDoneThenResetToday() {
        start()
        vm.startPlan("fetisch"); vm.setTestMode(true)
        rule.waitUntil(W) { vm.settings.value.run { activePlan == "fetisch" && testMode } }
        // The wait above ensures both settings are stored before the button is pressed.
        rule.onNodeWithText("Tag geschafft! ☭").performScrollTo().performClick()
        // Exactly one entry is expected: today, plan fetisch, day 1.
        rule.waitUntil(W) { vm.days.value == listOf(DayLog(today(), "fetisch", 1)) }
        rule.onNodeWithText("↩️ Heute zurücksetzen").performScrollTo().performClick()
        // Resetting removes today's entry, so the list is empty again.
        rule.waitUntil(W) { vm.days.value.isEmpty() }
    }

    @Test
    fun marxoskopAddsOracleCard() {
        start()
        rule.onNodeWithText("🔮 Marxoskop: Was nervt dich gerade?").performScrollTo().performClick()
        rule.onNodeWithText("😤 Der Chef").performClick()
        // Only the first extra card is checked, so the oracle card is expected at the head of the
        // list.
        rule.waitUntil(W) { vm.extraCards.value.firstOrNull()?.kind == CardItem.Kind.ORAKEL }
        rule.onNodeWithText("🔮 Marxoskop sagt:").assertExists()
    }

    @Test
    fun kriseRequestAddsCrisisCard() {
        start()
        // The request is written to the flow directly, without the UI. The VM turns it into a
        // crisis card and then sets the flow back to null, which the assertion below checks.
        vm.popRequest.value = "krise"
        rule.waitUntil(W) { vm.extraCards.value.firstOrNull()?.kind == CardItem.Kind.KRISE }
        assertNull(vm.popRequest.value)
    }

    @Test
    fun popupOnceADaySwipeUpIsAmen() {
        start(closePopup = false)
        // The root that holds the popup text gets an upward swipe of 200 pixels through its
        // centre.
        rule.onNode(isRoot() and hasAnyDescendant(hasText("Amen ☭")))
            .performTouchInput { swipeUp(centerY + 100f, centerY - 100f) }
        // The swipe counts as an Amen: it logs today and also marks the popup as seen.
        rule.waitUntil(W) { doneToday() && vm.settings.value.popupSeen == today() }
        rule.onNodeWithText("Amen ☭").assertDoesNotExist()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cardDialogOpensFromVerse() {
        start()
        vm.startPlan("fetisch")
        rule.waitUntil(W) { vm.settings.value.activePlan == "fetisch" }
        rule.onNodeWithText("Kapital 1,1 · MEW S. 49", substring = true).performScrollTo().performClick()
        rule.waitUntil(W) { rule.onAllNodes(hasText("Lesezeichen")).fetchSemanticsNodes().isNotEmpty() }
        // Several clickable "Teilen" nodes exist while the dialog is open; the last one is taken.
        rule.onAllNodes(hasText("Teilen") and hasClickAction()).onLast().performScrollTo().performClick()
        rule.onNodeWithText("Zitat als Bild").assertExists()
        // the emblem's disc lies behind the icon at the top: beside the icon it differs from the card's edge
        val card = cardBitmap(rule.activity, "Q", "1,1", Lang.DE)
        assertNotEquals(card.getPixel(5, 140), card.getPixel(385, 140))
    }
}
