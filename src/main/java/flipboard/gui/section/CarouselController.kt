package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Puts the items a reader picks from a carousel (e.g. "more like this") on a page of their own
 * after the current one, each item once until the feed is fetched anew.
 */
class CarouselController(private val section: Section, private val insertPage: (FeedItem) -> Unit) {
    private val inserted = HashSet<String>()

    /** Adds a page for [item] after the current page, unless it already got one. */
    fun insert(item: FeedItem) {
        if (inserted.add(item.idString)) insertPage(item)
    }

    /** Forgets the inserted items, for a fresh feed. */
    fun reset() {
        inserted.clear()
    }
}
