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

    /** A section made from its parts, such as a magazine just created. */
    constructor(remoteId: String?, feedType: String?, title: String?, service: String?, imageUrl: String?, isPrivate: Boolean) :
        this(TocSection().also {
            it.remoteid = remoteId
            it.feedType = feedType
            it.title = title
            it.service = service
            it.imageURL = imageUrl
            it.isPrivate = isPrivate
        })
}
