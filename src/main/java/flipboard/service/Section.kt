package flipboard.service

import flipboard.model.FeedItem
import flipboard.model.NglFeedConfig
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

        /** Whether two section ids name the same section, whether or not their parts are URL-encoded. */
        @JvmStatic
        fun sectionIdsMatch(first: String?, second: String?): Boolean =
            first != null && second != null && (first == second || android.net.Uri.decode(first) == android.net.Uri.decode(second))
    }

    /** The section's id (its remote id). */
    val sectionId: String
        get() = remoteId

    /** A section made of one item (e.g. a status and its replies), to open the item's details. */
    constructor(item: FeedItem, primaryItem: FeedItem) : this(TocSection().apply {
        remoteid = primaryItem.detailSectionLink?.remoteid ?: "item/" + (primaryItem.id ?: item.id)
        title = primaryItem.title ?: item.title
        feedType = item.type
        service = primaryItem.service
    }) {
        items.add(item)
    }

    val service: String?
        get() = tocSection.service

    /** Facts of the section beyond its table-of-contents entry. */
    class Meta {
        var sourceURL: String? = null
        var isMember: Boolean = false
        var dynamicFeed: Boolean = false
        var magazineTarget: String? = null
    }

    val meta = Meta()

    /** What the section is about. */
    class SectionInfo {
        var description: String? = null
    }

    val sectionInfo = SectionInfo()

    var feedConfig: NglFeedConfig? = null

    /** The id of the user the section belongs to (a profile). */
    var userId: String? = null

    var authorDisplayName: String? = null

    /** Whether the user blocked the section's owner. */
    var isBlocked: Boolean = false

    /** Set once an item was removed from the section (a magazine). */
    var isItemRemoved: Boolean = false

    val isGroup: Boolean
        get() = feedType == "group"

    val isCommunityGroup: Boolean
        get() = feedType == "community"

    /** The id to report the section under. */
    val sectionIdentifier: String
        get() = remoteId

    /** Whether the user follows the section. */
    val isFollowed: Boolean
        get() = FlipboardManager.instance.user.findSection(remoteId) != null

    /** Whether [user] may follow the section: any section but the user's own profile. */
    fun canBeFollowedBy(user: User2): Boolean = remoteId.isNotEmpty() && userId != user.uid

    fun removeItem(item: FeedItem) {
        items.remove(item)
    }
}
