/*
 * Checks that a section's items and page key, saved with updateCache, are replayed when a new
 * Section built on the same TocSection asks for its existing items. The replay arrives as fetch
 * events: a start, one NewItem for each saved item, then a finish.
 */
package flipboard.service

import flipboard.app.AppRunner
import flipboard.gui.section.post
import flipboard.gui.section.startManager
import flipboard.model.TocSection
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(AppRunner::class)
class SectionCacheTest {
    @Test
    fun keptItemsComeBackAsAFetch() {
        startManager()
        val toc = TocSection().apply { remoteid = "topic/space" }
        Section(toc).apply {
            addItems(listOf(post("1"), post("2")))
            pageKey = "next"
            updateCache()
        }

        val reopened = Section(toc)
        val events = reopened.getExistingItems().toList().blockingGet()
        assertEquals(listOf("FetchStarted", "NewItem", "NewItem", "FetchFinished"), events.map { it.javaClass.simpleName })
        assertEquals(listOf("1", "2"), reopened.items.map { it.id })
        assertEquals(true, reopened.hasMoreItems)
    }
}
