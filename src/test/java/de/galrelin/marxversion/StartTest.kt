/*
 * Checks that the app starts up: MainActivity starts against the stubs with the preferences
 * cleared, and the test waits until AppVm has loaded. It then gathers the text of every window
 * root, prints it and renders the decor view to target/start.png, relative to the working
 * directory. Native graphics mode gives the bitmap real pixels. It then asserts the title and the
 * four tab labels, and that the Read tab opens on the first volume.
 */
package de.galrelin.marxversion

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.galrelin.marxversion.ui.AppVm
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start (README): MainActivity with the stubs running; prints the first screen and saves target/start.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    init { Stubs.start(); clearPrefs() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTodayAndSwitchesTabs() {
        rule.waitUntil(10_000) { ViewModelProvider(rule.activity)[AppVm::class.java].loaded.value }
        rule.waitForIdle()
        // The first open of a day shows the verse popup over Today: its window is a second root.
        val texts = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { l -> l.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()
        }
        println("First screen: " + texts.joinToString(" | "))
        val v = rule.activity.window.decorView
        // The bitmap matches the decor view's measured size, so the whole window is captured.
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }

        rule.onNodeWithText("Oh My Marx ☭").assertIsDisplayed()
        // Takes the first match, because a label may occur more than once, and onNode would fail
        // on several matches.
        listOf("Heute", "Pläne", "Lesen", "Mein Kapital").forEach { rule.onAllNodesWithText(it)[0].assertIsDisplayed() }
        rule.onNodeWithText("Lesen").performClick()
        rule.onNodeWithText("Das Kapital, Band 1").assertIsDisplayed()
    }
}
