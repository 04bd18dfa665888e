package flipboard.service

import flipboard.model.FeedItem

/** Remembers which items of each section the reader has been shown. */
object ItemMarker {
    private val seen = HashMap<String, MutableSet<String>>()

    fun markSeen(section: Section, item: FeedItem) {
        val id = item.id ?: return
        synchronized(seen) { seen.getOrPut(section.remoteId) { HashSet() }.add(id) }
    }
}
