package flipboard.service

import flipboard.model.FeedItem

/** Remembers which items of each section the reader has been shown, and which they opened. */
object ItemMarker {
    private val seen = HashMap<String, MutableSet<String>>()

    fun markSeen(section: Section, item: FeedItem) {
        val id = item.id ?: return
        synchronized(seen) { seen.getOrPut(section.remoteId) { HashSet() }.add(id) }
    }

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
