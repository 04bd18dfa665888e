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

    /** The item the user acts on: the first of a group, else this item. */
    val primaryItem: FeedItem
        get() = items?.firstOrNull()?.takeIf { type == "group" } ?: this

    /** Whether the user likes the item. */
    var isLiked: Boolean = false
        private set

    @JvmName("markLiked")
    fun setLiked(liked: Boolean) {
        isLiked = liked
    }

    /** Whether a like on the item can be taken back on [service]. */
    fun canUnlike(service: ConfigService): Boolean = service.canUnlike

    /** The service the item's social actions go to. */
    var service: String? = null

    fun socialServiceName(): String = service ?: "flipboard"

    var authorSectionLink: FeedSectionLink? = null

    var authorDisplayName: String? = null

    var authorUsername: String? = null

    var authorImage: Image? = null

    /** The item's web addresses, the preferred first. */
    var urls: List<String>? = null

    /** The service whose account shows the item in the app, if any. */
    var contentService: String? = null

    /** The id of the section the item came from. */
    var sectionID: String? = null

    /** The section that shows the item's details, if any. */
    var detailSectionLink: FeedSectionLink? = null

    /** The items of a group or a status. */
    var items: List<FeedItem>? = null

    var referredByItems: List<FeedItem>? = null

    val isStatus: Boolean
        get() = type == "status"

    val isSection: Boolean
        get() = type == "section"

    /** The ad this item is, if it is one. */
    var flintAd: Ad? = null

    /** The ad's tracking addresses for this item. */
    var metricValues: AdMetricValues? = null

    val adMetricValues: AdMetricValues?
        get() = metricValues ?: flintAd?.metricValues

    /** The best image of the item. */
    var availableImage: Image? = null

    /** The title without markup. */
    val strippedTitle: String?
        get() = title?.replace(Regex("<[^>]*>"), "")?.trim()

    /** The domain of the item's source. */
    var sourceDomain: String? = null

    /** When the item was made, in seconds since 1970. */
    var dateCreated: Long = 0

    /** The id of the item's social activity (likes, comments). */
    var flipboardSocialActivityId: String? = null

    var description: String? = null

    var feedType: String? = null

    /** The section to report the item under when it is flagged, if the item names one. */
    var reportSectionId: String? = null

    fun getSectionIdToReportWhenFlagged(): String? = reportSectionId

    fun getFeedItemSocialId(): String? = flipboardSocialActivityId ?: id

    /** Whether the item is the cover of a section. */
    var isSectionCover: Boolean = false

    /** The links to sections (authors, topics) that the item's text mentions. */
    var sectionLinks: List<FeedSectionLink>? = null
}
