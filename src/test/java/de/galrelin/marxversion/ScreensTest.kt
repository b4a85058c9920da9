/*
 * Drives the running app through MainActivity under Robolectric, with a 900 dp tall screen, the
 * stub servers up and the preferences cleared. Each test first waits until AppVm has loaded and
 * then taps its way through one area of the app. It checks two things after each step: what the
 * screen shows, and what AppVm holds. AppVm is looked up from the activity's ViewModelProvider, so
 * it is the same instance App() renders from. Waits poll that state, because saving a mark, a
 * setting or a read page finishes asynchronously after the tap.
 */
package de.galrelin.marxversion

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.galrelin.marxversion.data.Mark
import de.galrelin.marxversion.ui.AppVm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Plans, Read with the verse actions, My Capital and the Hooked page, through App() as MainActivity shows it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h900dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensTest {
    /**
     * Runs before the rule launches the activity, so the app starts against the stubs and with
     * default settings.
     */
    init { Stubs.start(); clearPrefs() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each access asks the provider again and gets the activity-scoped instance of
     * the current activity.
     */
    private val vm get() = ViewModelProvider(rule.activity)[AppVm::class.java]
    /**
     * loaded alone is not enough: waitForIdle lets composition catch up with the loaded state
     * before the first node lookup.
     */
    private fun start() { rule.waitUntil(10_000) { vm.loaded.value }; rule.waitForIdle() }
    private fun tap(t: String) = rule.onNodeWithText(t).performClick()
    private fun until(c: () -> Boolean) = rule.waitUntil(5_000, c)
    /**
     * isSelectable narrows the match to the tab itself rather than other text with the same label;
     * onNode fails if more than one node matches.
     */
    private fun tab(t: String) = rule.onNode(hasText(t) and isSelectable()).assertIsSelected()
    /**
     * Null means no mark is stored for the verse, which is how the tests see that clearing the
     * last bookmark or note removes the whole mark.
     */
    private fun mark(id: String) = vm.marks.value.firstOrNull { it.verseId == id }

    @Test fun plansListAndStart() {
        start(); tap("Pläne")
        listOf("Ware & Fetisch", "Der Arbeitstag", "Geld, das Junge kriegt").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        tap("Der Arbeitstag"); tap("Plan starten")
        // Starting the plan must store its id and return to the Today tab.
        until { vm.settings.value.activePlan == "arbeitstag" }
        tab("Heute")
    }

    @Test fun readChapterWithVerseActionsTurnAndPinch() {
        start(); tap("Lesen")
        // On a fresh start the chapter list already reports two of eight done, and exactly two
        // nodes carry the check text.
        rule.onNodeWithText("2 von 8 erledigt").assertExists()
        assertEquals(2, rule.onAllNodesWithText("✔️ ").fetchSemanticsNodes().size)
        tap("1. Die Ware")
        rule.onNodeWithText("MEW S. 49").assertIsDisplayed()
        // Opening the chapter logs the verses of its first page as read; containsAll leaves room
        // for other ids.
        until { vm.readIds.value.containsAll(listOf("1,1", "1,2")) }
        // double-tap sets and removes the bookmark
        val verse = rule.onNodeWithText("Wo die kapitalistische", substring = true)
        // Each double-tap toggles the bookmark, and the wait between the two makes sure the first
        // toggle was stored before the second.
        verse.performTouchInput { doubleClick() }
        until { mark("1,1")?.bookmark == true }
        verse.performTouchInput { doubleClick() }
        until { mark("1,1") == null }
        // note: save, then a blank note clears it
        verse.performClick(); rule.mainClock.advanceTimeBy(400); tap("Notiz")
        rule.onNode(hasSetTextAction()).performTextInput("Mehr Wert")
        tap("Speichern")
        until { mark("1,1")?.note == "Mehr Wert" }
        // The saved note shows as a chip with the pen prefix, and tapping it reopens the editor.
        tap("✍️ Mehr Wert")
        rule.onNode(hasSetTextAction()).performTextClearance()
        tap("Speichern")
        until { mark("1,1") == null }
        // footnote marker
        rule.onNodeWithText("Wo die kapitalistische", substring = true, useUnmergedTree = true).performFirstLinkClick()
        rule.onNodeWithText("Der Anfang bei der Ware ist Methode", substring = true).assertIsDisplayed()
        tap("OK")
        // drag turns the page, which is logged as read
        rule.onRoot().performTouchInput { swipeLeft() }
        rule.onNodeWithText("MEW S. 50").assertIsDisplayed()
        until { "1,3" in vm.readIds.value }
        // two-finger pinch saves the read scale
        rule.onRoot().performTouchInput {
            down(0, center - Offset(0f, 40f)); down(1, center + Offset(0f, 40f))
            moveTo(0, center - Offset(0f, 120f)); moveTo(1, center + Offset(0f, 120f))
            up(0); up(1)
        }
        until { vm.settings.value.readScale == 1.8f }
    }

    @Test fun myCapitalListsEditsAndOpens() {
        start()
        // Writes the marks straight through the DAO, bypassing the UI; updatedAt 1, 2 and 3 give
        // them a known order.
        runBlocking {
            val d = vm.marx.db.marks()
            d.put(Mark("1,1", bookmark = true, updatedAt = 1)); d.put(Mark("1,124", note = "Liebe", updatedAt = 2))
            d.put(Mark("8,9", highlight = 0, updatedAt = 3))
        }
        tap("Mein Kapital")
        // One mark of each kind: 8,9 is highlighted, 1,124 has a note and 1,1 is bookmarked.
        rule.onNodeWithText("1 Markierungen · 1 Notizen · 1 Lesezeichen").assertIsDisplayed()
        // only the bookmarked mark says so, not the highlighted one
        rule.onAllNodesWithText("Lesezeichen gesetzt").assertCountEquals(1)
        val ys = listOf("8,9 · MEW S. 247", "1,124 · MEW S. 85", "1,1 · MEW S. 49")
            .map { rule.onNodeWithText("Kapital $it").fetchSemanticsNode().positionInRoot.y }
        // The rows have updatedAt 3, 2 and 1, and their y positions must rise in that order, so
        // the list shows the newest mark first.
        assertEquals(ys.sorted(), ys)
        // Exact-text match, so neither the summary line nor "Lesezeichen gesetzt" counts. The wait
        // below shows this third node belonged to 1,1, and that removing its only bookmark deleted
        // the mark.
        rule.onAllNodesWithText("Lesezeichen")[2].performClick()
        until { vm.marks.value.none { it.verseId == "1,1" } }
        tap("bearbeiten")
        rule.onNode(hasSetTextAction()).performTextReplacement("Hass")
        tap("sichern ✓")
        until { mark("1,124")?.note == "Hass" }
        // opens on the verse's page, not the chapter's first
        tap("Kapital 1,124 · MEW S. 85")
        rule.onNodeWithText("MEW S. 85").assertIsDisplayed()
        rule.onNodeWithText("Ein Tisch bleibt", substring = true).assertIsDisplayed()
    }

    @Test fun hookedButtonsNavigate() {
        start(); vm.setTestMode(true)
        until { vm.settings.value.testMode }
        val seen = mutableListOf<Boolean>()
        // Unconfined runs the collector at once on the emitting thread, so even a short-lived true
        // lands in seen, where polling value could miss it.
        CoroutineScope(Dispatchers.Unconfined).launch { vm.forcePopup.collect { seen += it } }
        // Each call reopens the test-mode page, because the previous button navigated away from
        // it; i selects which "Hier ansehen →" button is pressed.
        fun see(i: Int) { tap("🧪🧒"); rule.onAllNodesWithText("Hier ansehen →")[i].performScrollTo().performClick() }
        see(0); rule.onNodeWithText("Einstellungen").assertIsDisplayed()
        see(1); tab("Heute"); assertTrue(true in seen)
        see(2); tab("Heute")
        see(3); tab("Mein Kapital")
    }
}
