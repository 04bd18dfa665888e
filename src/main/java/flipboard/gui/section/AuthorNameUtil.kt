package flipboard.gui.section

import flipboard.model.FeedItem

/** The name an item's author is shown under. */
object AuthorNameUtil {
    /** The author's name, else the site the item comes from. */
    fun authorName(item: FeedItem): String? = item.authorDisplayName ?: item.sourceDomain
}
