package flipboard.service

import flipboard.model.FeedItem

/** Remembers which items the user opened (by section and item id), so they can show as read. */
object ItemMarker {
    private val marked = HashSet<String>()

    /** Marks [item] of [section] as opened. */
    @Synchronized
    fun markItem(section: Section?, item: FeedItem) {
        item.id?.let { marked.add(key(section, it)) }
    }

    /** Whether [item] of [section] was marked. */
    @Synchronized
    fun isMarked(section: Section?, item: FeedItem): Boolean = item.id?.let { key(section, it) in marked } ?: false

    private fun key(section: Section?, itemId: String) = (section?.remoteId ?: "") + "/" + itemId
}
