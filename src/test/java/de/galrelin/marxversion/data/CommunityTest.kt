/*
 * Tests the read-along counts against the community stub, which keeps its counters for the whole
 * JVM, so every figure is compared with a baseline or uses a fresh key. The first test calls
 * Community directly; the second works through the Read screen and AppVm. The second test also
 * turns read-along off, then checks that the figures are cleared and that later calls leave the
 * stub's counts unchanged.
 */
package de.galrelin.marxversion.data

import android.os.Looper.getMainLooper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.galrelin.marxversion.MainActivity
import de.galrelin.marxversion.Stubs
import de.galrelin.marxversion.clearPrefs
import de.galrelin.marxversion.ui.AppVm
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Read along against the community stub: its counting rules, and the figures through AppVm. */
@RunWith(AndroidJUnit4::class)
class CommunityTest {
    init { Stubs.start(); clearPrefs() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val vm get() = ViewModelProvider(rule.activity)[AppVm::class.java]
    // The VM's coroutines resume on the paused main looper, so each poll runs it.
    private fun until(c: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(getMainLooper()).idle(); c() }
    /**
     * Fetches the counts for one key; the non-null assertion fails the test if the stub gives no
     * answer.
     */
    private fun stats(k: String) = runBlocking { Community.stats(listOf(k))!! }

    @Test
    fun readsCountOncePerTokenPageAndDayReadersDistinctOneAmenPerToken() = runBlocking {
        // A key unique to this run, so reads from earlier tests or runs cannot add to its count.
        val k = "t-" + System.nanoTime()
        val s0 = Community.stats()!!
        listOf("a$k", "a$k", "b$k").forEach { Community.read(it, listOf(k)) }
        Community.amen("a$k"); Community.amen("a$k")
        val s = Community.stats(listOf(k))!!
        // Token a reads twice and b once, which counts as 2 reads and 2 new readers; a's two amens
        // count once.
        assertEquals(2, s.reads[k]); assertEquals(s0.readers + 2, s.readers); assertEquals(s0.amens + 1, s.amens)
    }

    @Test
    fun pageAndAmenFiguresOnlyWhileReadAlongIsOn() {
        until { vm.loaded.value }
        rule.onNodeWithText("Lesen").performClick()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("1. Die Ware"))
        rule.onNodeWithText("1. Die Ware").performClick()
        // Opening chapter 1 shows MEW page 49, whose read count AppVm fetches for display.
        until { vm.pageReads.value[49] != null }
        val n = vm.pageReads.value[49]!!
        assertEquals(stats("mew-49").reads["mew-49"], n)
        rule.onNodeWithText(f("👥 %d×", n), substring = true).assertExists()
        // Only the global amen total is used here, so the key does not matter.
        val a = stats("-").amens
        vm.amen("1,1")
        until { vm.crowd.value?.amens == a + 1 }

        vm.setCommunity(false)
        until { !vm.settings.value.community && vm.crowd.value == null }
        assertTrue(vm.pageReads.value.isEmpty())
        rule.onNodeWithText("👥", substring = true).assertDoesNotExist()
        val before = stats("mew-50")
        // Both calls still return jobs while read-along is off; waiting for them to finish makes
        // the unchanged page-50 count meaningful.
        val jobs = listOf(vm.pageSeen(50), vm.amen("1,3"))
        until { jobs.all { it.isCompleted } }
        assertEquals(before, stats("mew-50"))
        assertNull(vm.crowd.value)
    }
}
