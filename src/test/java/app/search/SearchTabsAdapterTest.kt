/*
 * Tests SearchTabsAdapter, a pager adapter over search categories, built on a real activity with
 * no-op callbacks except the item-tap callback. That callback appends each position and item to
 * clicked. One test checks the mapping between tab positions, categories and titles. The other
 * fills one page's items, lays out its RecyclerView and taps a row.
 */
package app.search

import flipboard.app.AppRunner
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.FlipboardActivity
import flipboard.model.SearchResultItem
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class SearchTabsAdapterTest {
    private val clicked = mutableListOf<Pair<Int, SearchResultItem>>()

    private fun adapter(): SearchTabsAdapter {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        // The fifth lambda is the result-tap handler the tests observe; the others ignore their
        // calls.
        return SearchTabsAdapter(activity, { _, _, _ -> }, {}, { _, _ -> }, { position, item -> clicked += position to item }, {}, {})
    }

    @Test
    fun tabsMapToCategoriesBothWays() {
        val tabs = adapter()
        // Story search is off by default: default, topics, magazines, profiles, social.
        assertEquals(5, tabs.count)
        assertEquals(listOf(null, "topic", "magazine", "profile", "social"), (0 until 5).map { tabs.categoryAt(it) })
        assertEquals(3, tabs.positionOf("profile"))
        // A category with no tab, such as story while story search is off, maps to -1.
        assertEquals(-1, tabs.positionOf("story"))
        assertEquals("TOPICS", tabs.getPageTitle(1))
    }

    @Test
    fun pagesShowTheirItemsAndReportTaps() {
        val tabs = adapter()
        val cats = SearchResultItem(remoteid = "t/cats", title = "Cats")
        // Page 1's list gets a title row at position 0 and the Cats result at position 1, which is
        // the row tapped below.
        tabs.getPageItems()[1] = listOf(TitleListItem("Topics"), SearchResultListItem(cats))
        val container = FrameLayout(RuntimeEnvironment.getApplication())

        val page = tabs.instantiateItem(container, 1) as RecyclerView
        // The container is not attached to a window, so measure and layout are called by hand.
        // Without them findViewHolderForAdapterPosition would find no view holder.
        page.measure(0, 0)
        page.layout(0, 0, 1000, 1000)

        val row = page.findViewHolderForAdapterPosition(1)!!.itemView as TextView
        assertEquals("Cats", row.text.toString())
        row.performClick()
        assertEquals(listOf(1 to cats), clicked)

        // A destroyed page's view is reused for the next page.
        tabs.destroyItem(container, 1, page)
        assertSame(page, tabs.instantiateItem(container, 2))
    }
}
