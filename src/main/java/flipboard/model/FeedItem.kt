package flipboard.model

/** One item of a feed: an article, post, video, image or group of them. */
open class FeedItem {
    var id: String? = null
    var type: String? = null
    var title: String? = null
    var sourceURL: String? = null

    constructor()

    /** An item that stands for a section (type "section"), e.g. to share the section. */
    constructor(sectionLink: FeedSectionLink) : this() {
        type = "section"
        section = sectionLink
        title = sectionLink.title
        sourceURL = sectionLink.sourceURL
    }

    /** Extra usage fields the server attached to the item (e.g. "item_why", "franchise_source"). */
    var additionalUsage: Map<String, Any?>? = null

    /** The section this item stands for, when it is a section item. */
    var section: FeedSectionLink? = null

    /** Whether the user has shared this item. */
    var isShared: Boolean = false

    /** Marks the item as shared by the user. */
    fun setShared() {
        isShared = true
    }
}
