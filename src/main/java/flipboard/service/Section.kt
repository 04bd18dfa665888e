package flipboard.service

import flipboard.model.FeedItem
import flipboard.model.SearchResultItem
import flipboard.model.TocSection

/**
 * A feed the user can open (a topic, magazine, profile or board): its table-of-contents entry and
 * the items fetched for it.
 */
class Section(val tocSection: TocSection) {
    constructor(searchResultItem: SearchResultItem) : this(TocSection().apply {
        remoteid = searchResultItem.remoteid
        title = searchResultItem.title
    })

    val remoteId: String
        get() = tocSection.remoteid ?: ""

    val title: String?
        get() = tocSection.title

    val feedType: String?
        get() = tocSection.feedType

    /** The items fetched so far, newest first. */
    val items: MutableList<FeedItem> = ArrayList()

    companion object {
        const val TYPE_BOARD = "board"
    }

    /** The section's path on the server: its remote id (e.g. "auth/thanks/..."). */
    val path: String
        get() = remoteId

    /** The id that finds this section again (its remote id). */
    val sectionId: String
        get() = remoteId

    /** Whether the section is a topic (feedType "topic"). */
    fun isTopic(): Boolean = feedType == "topic"
}
