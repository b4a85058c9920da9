/*
 * Checks the content bundled with the app, which is loaded once when the test class is
 * constructed, without the stubs or an activity. It looks up a verse, a chapter, a note, a plan
 * and a translation table. It then builds AppVm directly to check that a feast's verse replaces
 * the daily pool's pick on the feast day.
 */
package de.galrelin.marxversion.data

import androidx.test.core.app.ApplicationProvider
import de.galrelin.marxversion.MarxApp
import de.galrelin.marxversion.logic.Feast
import de.galrelin.marxversion.logic.dailyPool
import de.galrelin.marxversion.ui.AppVm
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentRepoTest {
    private val app = ApplicationProvider.getApplicationContext<MarxApp>().apply { content.load() }
    private val c = app.content

    @Test
    fun loadsBundledContent() {
        assertEquals(315, c.verse("8,197")?.page)
        assertEquals(listOf("1,1", "1,2", "1,3", "1,124", "1,128"), c.chapter("1").map { it.id })
        assertTrue(c.note("8", "1")!!.de.isNotBlank())
        assertEquals(listOf("8,9"), c.plan("arbeitstag")!!.days[0].verseIds)
        assertEquals("Oggi", c.tr(Lang.IT)?.ui?.get("Today"))
    }

    @Test
    fun feastVerseReplacesPoolVerse() {
        val vm = AppVm(app)
        val pool = dailyPool(c.verses)
        // With no feast, both the day's verse and the losung come from the daily pool.
        assertTrue(vm.verseOfDay(0, null) in pool)
        assertTrue(vm.losungOn(LocalDate.of(2027, 5, 2)) in pool)
        val mayDay = LocalDate.of(2027, 5, 1)
        // The pool on its own picks something else on May Day, so 8,197 below can only come from
        // the feast rule.
        assertNotEquals("8,197", de.galrelin.marxversion.logic.verseOfDay(pool, mayDay.toString())?.id)
        assertEquals("8,197", vm.losungOn(mayDay)?.id)
        assertEquals("8,197", vm.verseOfDay(0, Feast.ERSTER_MAI)?.id)
    }
}
