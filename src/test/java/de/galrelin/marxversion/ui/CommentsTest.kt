/*
 * Drives the chapter-3 comment sheet end to end under Robolectric. Each test opens the sheet
 * through the UI, then types, sends and long-presses comments while reading state straight from
 * the activity's AppVm. Matrix is called directly to act as a second account in the same chapter
 * room, and loadComments has to be called before its message shows. JUnit builds a new instance
 * per test, so Stubs.start and clearPrefs run before the rule launches each activity, and every
 * test begins with no name and no comments.
 */
package de.galrelin.marxversion.ui

import android.os.Looper.getMainLooper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.galrelin.marxversion.MainActivity
import de.galrelin.marxversion.Stubs
import de.galrelin.marxversion.clearPrefs
import de.galrelin.marxversion.data.Matrix
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Comments under a book page through the sheet and AppVm, against the Matrix stub. */
@RunWith(AndroidJUnit4::class)
class CommentsTest {
    init { Stubs.start(); clearPrefs() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use asks the provider again and gets the AppVm held by the current
     * activity.
     */
    private val vm get() = ViewModelProvider(rule.activity)[AppVm::class.java]
    // The VM's coroutines resume on the paused main looper, so each poll runs it.
    private fun until(c: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(getMainLooper()).idle(); c() }
    /**
     * Unlike until, it does not idle the main looper itself; it only waits until the text of some
     * node contains s.
     */
    private fun shows(s: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(s, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Opens chapter 3 (one page, MEW 122) and its comments sheet. */
    private fun openSheet() {
        until { vm.loaded.value }
        rule.onNodeWithText("Lesen").performClick()
        // The chapter list composes its entries lazily, so the entry is scrolled into composition
        // before it can be clicked; onNode expects exactly one container with a scroll-to-node
        // action on screen.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("3. Das Geld", substring = true))
        rule.onNodeWithText("3. Das Geld", substring = true).performClick()
        rule.onNodeWithText("💬 Mitreden", substring = true).performScrollTo().performClick()
        shows("Noch nichts hier")
    }

    @Test
    fun blankCommentOrMissingNameSendsNothing() {
        openSheet()
        rule.onNodeWithText("Kommentar …").performTextInput("Hallo")
        rule.onNodeWithText("☭").assertIsNotEnabled() // no name
        // The comment field is found by its current text, so the replacement with blanks has to
        // target "Hallo".
        rule.onNodeWithText("Hallo").performTextReplacement("  ")
        rule.onNodeWithText("Dein Name", substring = true).performTextInput("Rosa")
        rule.onNodeWithText("☭").assertIsNotEnabled() // blank comment
        var ok: Boolean? = null
        // This call bypasses the disabled button. The callback must report false and myUserId must
        // stay null, so a refused post registers no account.
        vm.postComment("3", 122, "Hallo", null) { ok = it }
        until { ok != null }
        assertFalse(ok!!)
        assertNull(runBlocking { vm.myUserId() })
    }

    @Test
    fun postShowsDeleteOwnSecondDeviceAndRename() {
        openSheet()
        rule.onNodeWithText("Dein Name", substring = true).performTextInput("Rosa")
        rule.onNodeWithText("Kommentar …").performTextInput("Erster!")
        rule.onNodeWithText("☭").performClick()
        shows("Rosa · ")
        rule.onNodeWithText("Erster!").assertExists()
        rule.onNodeWithText("Dein Name", substring = true).assertDoesNotExist()

        // a second device on the same chapter room
        runBlocking {
            val s = Matrix.register("Clara", Stubs.REG)!!.first
            Matrix.send(s, Matrix.join(s, Matrix.alias("3"))!!, "Zweiter!", 122, "Clara")
        }
        // The VM does not pick up the second account's message on its own; the sheet shows it only
        // after this reload.
        vm.loadComments("3")
        shows("Zweiter!"); shows("Clara · ")

        // A long press on another account's comment leaves it in place, while the same gesture on
        // one's own comment removes it.
        rule.onNodeWithText("Zweiter!").performTouchInput { longClick() }
        rule.onNodeWithText("Erster!").performTouchInput { longClick() }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Erster!")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Zweiter!").assertExists()

        vm.rename("Rosa L.")
        until { vm.mxName.value == "Rosa L." }
        rule.onNodeWithText("Kommentar …").performTextInput("Dritter")
        rule.onNodeWithText("☭").performClick()
        shows("Rosa L. · ")
        // Erster! was deleted, so the chapter's list holds Zweiter! and Dritter.
        assertEquals(2, vm.comments.value["3"]!!.size)
    }
}
