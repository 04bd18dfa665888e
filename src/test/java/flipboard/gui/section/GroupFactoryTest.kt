/*
 * Checks how GroupFactory.groupAndRemainder fills pages from a feed, and that a Group survives a
 * Parcel round trip. Each call takes the items left, the pages already built and a remainder list
 * to fill. It returns the new page, which may be null, paired with the items that page placed.
 */
package flipboard.gui.section

import flipboard.app.AppRunner
import android.os.Parcel
import flipboard.model.FeedItem
import flipboard.model.TocSection
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(AppRunner::class)
class GroupFactoryTest {
    private lateinit var section: Section

    @Before
    fun setUp() {
        startManager()
        section = Section(TocSection().apply { remoteid = "topic/science" })
    }

    @Test
    fun pagesTakeAsManyItemsAsTheirSizeHoldsAndGroupsGoAlone() {
        val group = FeedItem(FeedItem.TYPE_GROUP).apply { id = "g"; items = listOf(post("g1")) }
        val items = listOf(post("1"), post("2"), post("3"), post("4"), group)
        val remainder = ArrayList<FeedItem>()

        // Of the five items, the first three fill the page and its three-item template; the fourth
        // item and the group are appended to remainder.
        val (first, placed) = GroupFactory.groupAndRemainder(section, items, emptyList(), remainder, 1080, 1920, false)
        assertEquals(listOf("1", "2", "3"), placed.map { it.id })
        assertEquals(3, first!!.template.numberOfItems)
        assertEquals(listOf("4", "g"), remainder.map { it.id })

        // A page with as many items as the one before it looks alike, so it takes one fewer.
        val (second, _) = GroupFactory.groupAndRemainder(section, items.drop(3), listOf(first), ArrayList(), 1080, 1920, false)
        assertEquals(listOf("4"), second!!.items.map { it.id })
        val (third, _) = GroupFactory.groupAndRemainder(section, listOf(group), listOf(first, second), ArrayList(), 1080, 1920, false)
        assertEquals(listOf("g"), third!!.items.map { it.id })
    }

    @Test
    fun aSavedPageComesBackWithItsItems() {
        val page = Group(section, GroupFactory.defaultTemplate(), post("7"), Group.PageType.REGULAR)
        val parcel = Parcel.obtain()
        page.writeToParcel(parcel, 0)
        // Writing leaves the position at the end of the data; rewinding to 0 lets createFromParcel
        // read from the start.
        parcel.setDataPosition(0)

        val restored = Group.CREATOR.createFromParcel(parcel)
        assertEquals(Group.PageType.REGULAR, restored.pageType)
        // The restored item keeps the source URL that post gave item 7, so the items themselves
        // are written to the parcel, not only the page type.
        assertEquals(listOf("https://news.example/7"), restored.items.map { it.sourceURL })
        assertEquals(1, restored.template.numberOfItems)
    }
}
