package flipboard.model

import flipboard.service.AdManager2

/** One item of a feed: an article, post, video, image or group of them. */
open class FeedItem {
    var id: String? = null
    var type: String? = null
    var title: String? = null
    var sourceURL: String? = null

    constructor()

    /** An item of the given type, e.g. "post", made on the device. */
    constructor(type: String) {
        this.type = type
    }

    /** The item's page in its AMP form, when the publisher has one. */
    var sourceAMPURL: String? = null

    /** The web site the item comes from, e.g. "example.com". */
    var sourceDomain: String? = null

    /** The section of more stories like this one (the "related" feed). */
    var moreStoriesUserSectionLink: FeedSectionLink? = null

    /** The items of a group, a roundup or a storyboard. */
    var items: List<FeedItem>? = null

    /** The kind of group (e.g. "storyboard", "disco_module", "franchise"); null for other items. */
    var groupType: String? = null

    /** The ad this item stands for, when it is an ad. */
    var flintAd: Ad? = null

    /** The item a status or ad refers to. */
    var refersTo: FeedItem? = null

    /** The section an item of type "section" links to. */
    var section: FeedSectionLink? = null

    /** The group that holds this item, set while a page is built (not sent by the server). */
    @Transient
    var parentGroup: FeedItem? = null

    /** The ad's holder while it is shown (not sent by the server). */
    @Transient
    var adHolder: AdManager2.AdHolder? = null

    /** Opened at once when its section is shown (a single-link section). */
    var preselected: Boolean = false

    var excerptText: String? = null
    var language: String? = null
    var service: String? = null

    /** The id of the item at its social service, for likes and comments. */
    var socialId: String? = null
    var authorDisplayName: String? = null
    var verifiedType: String? = null
    var authorSectionLink: FeedSectionLink? = null
    var topicSectionLink: FeedSectionLink? = null
    var caption: String? = null
    var isLiked: Boolean = false
    var canShareLink: Boolean = false
    var canReply: Boolean = false
    var paywall: Boolean = false
    var isFlipmagItem: Boolean = false
    var image: Image? = null

    /** More pictures of the item, besides [image]. */
    var images: List<Image>? = null

    /** Videos and other items shown inside this one. */
    var inlineItems: List<FeedItem>? = null
    var videoUrl: String? = null
    var h264URL: String? = null
    var videoClipURL: String? = null
    var youtubeVideoId: String? = null
    var width: Int = 0
    var height: Int = 0

    /** A video's length in seconds. */
    var duration: Long = 0
    var dateCreated: Long = 0

    /** The address of an episode's sound, for an item that can be listened to. */
    var audioURL: String? = null

    /** An MRAID ad's script, and the size it is drawn at. */
    var script: String? = null
    var size: Size? = null

    /** The comment, like and share counts of the item. */
    var commentary: Commentary = Commentary()

    val isGroup: Boolean
        get() = type == TYPE_GROUP
    val isPost: Boolean
        get() = type == "post"
    val isVideo: Boolean
        get() = type == "video"
    val isStatus: Boolean
        get() = type == "status"
    val isSectionCover: Boolean
        get() = type == "sectionCover"
    val isStoryBoard: Boolean
        get() = isGroup && groupType == "storyboard"
    val isDiscoMod: Boolean
        get() = isGroup && groupType == "disco_module"
    val isStoryboardSection: Boolean
        get() = type == "section" && section?.feedType == "storyboard"
    val isAMP: Boolean
        get() = !sourceAMPURL.isNullOrEmpty()
    val isMraidAd: Boolean
        get() = flintAd != null && script != null
    val isMraidFullBleed: Boolean
        get() = isMraidAd && size == null
    val isDfpCustomTemplateAd: Boolean
        get() = flintAd?.ad_type == "dfp_custom_template"
    val isAdWithWebView: Boolean
        get() = isMraidAd

    val idString: String
        get() = id ?: ""

    /** The item whose comments and likes are shown for this one: the one it refers to, else itself. */
    val primaryItem: FeedItem
        get() = refersTo ?: this

    /** The item a like goes to; null when nothing here can be liked. */
    val itemForFlipboardLike: FeedItem?
        get() = primaryItem.takeIf { it.socialId != null }

    val feedItemSocialId: String?
        get() = socialId

    val captionText: String?
        get() = caption

    val strippedTitle: String?
        get() = title?.let { stripHtml(it) }

    val strippedExcerptText: String?
        get() = excerptText?.let { stripHtml(it) }

    /** The image to show: the item's own, else the first of its others. */
    val availableImage: Image?
        get() = image ?: images?.firstOrNull()

    val inlineH264VideoItem: FeedItem?
        get() = inlineItems?.firstOrNull { it.isVideo && it.h264URL != null }

    val inlineH264OrYoutubeVideoItem: FeedItem?
        get() = inlineItems?.firstOrNull { it.isVideo && (it.h264URL != null || it.youtubeVideoId != null) }

    val metricValues: Ad.MetricValues?
        get() = flintAd?.metricValues

    fun socialServiceName(): String? = service

    fun canShareUrl(): Boolean = !sourceURL.isNullOrEmpty()

    fun hasItemActionBarAttribution(): Boolean = authorDisplayName != null && !isStatus

    fun hasSameSourceUrl(other: FeedItem): Boolean = sourceURL != null && sourceURL == other.sourceURL

    /** Up to [max] pictures of the item, for a view that crops them into a grid. */
    fun getCroppableImages(max: Int): List<Image> = (listOfNotNull(image) + (images ?: emptyList())).distinct().take(max)

    fun getClickValue(): String? = flintAd?.click_value

    fun getClickTrackingUrls(): List<String>? = flintAd?.click_tracking_urls

    /** The item's Google ad-manager ad; that ad SDK is not in the app, so there is none. */
    fun getDfpNativeCustomTemplateAd(): Any? = null

    @Transient
    private var observers: MutableList<CommentaryChangedObserver>? = null

    fun addObserver(observer: CommentaryChangedObserver) {
        val list = observers ?: ArrayList<CommentaryChangedObserver>().also { observers = it }
        synchronized(list) { list.add(observer) }
    }

    fun removeObserver(observer: CommentaryChangedObserver) {
        observers?.let { synchronized(it) { it.remove(observer) } }
    }

    /** Replaces the counts and tells the observers. */
    fun updateCommentary(newCommentary: Commentary) {
        commentary = newCommentary
        observers?.let { list -> synchronized(list) { list.toList() } }?.forEach { it.onCommentaryChanged(this) }
    }

    /** Told when an item's comment and like counts change. */
    fun interface CommentaryChangedObserver {
        fun onCommentaryChanged(item: FeedItem)
    }

    /** Counts of comments, likes and shares, by type. */
    class Commentary {
        var counts: MutableMap<String, Int> = HashMap()

        fun getCountForType(type: String): Int = counts[type] ?: 0
    }

    /** The size an ad is drawn at, in dp. */
    class Size(val width: Int, val height: Int)

    companion object {
        const val TYPE_GROUP = "group"

        private val TAGS = Regex("<[^>]*>")

        private fun stripHtml(text: String): String = TAGS.replace(text, "").trim()
    }

    /** Above 0 when the item is not safe for work. */
    var nsfw = 0

    /** The video's type (e.g. "video/mp4"), for video items. */
    var mimeType: String? = null

    /** The page that referred the reader to this item, if known. */
    var referUrl: String? = null

    /** The item stands for a whole section (a magazine, topic or profile). */
    val isSection: Boolean
        get() = type == "section"

    /** An item that stands for a section (type "section"), e.g. to share the section. */
    constructor(sectionLink: FeedSectionLink) : this() {
        type = "section"
        section = sectionLink
        title = sectionLink.title
        sourceURL = sectionLink.sourceURL
    }

    /** Extra usage fields the server attached to the item (e.g. "item_why", "franchise_source"). */
    var additionalUsage: Map<String, Any?>? = null

    /** Whether the user has shared this item. */
    var isShared: Boolean = false

    /** Marks the item as shared by the user. */
    fun setShared() {
        isShared = true
    }

    /** [isLiked] set by its callers' form. */
    @JvmName("markLiked")
    fun setLiked(liked: Boolean) {
        isLiked = liked
    }

    /** Whether a like on the item can be taken back on [service]. */
    fun canUnlike(service: ConfigService): Boolean = service.canUnlike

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

    var referredByItems: List<FeedItem>? = null

    /** The ad's tracking addresses for this item. */
    val adMetricValues: AdMetricValues?
        get() = metricValues

    /** The id of the item's social activity (likes, comments). */
    val flipboardSocialActivityId: String?
        get() = socialId

    var description: String? = null

    var feedType: String? = null

    /** The section to report the item under when it is flagged, if the item names one. */
    var reportSectionId: String? = null

    fun getSectionIdToReportWhenFlagged(): String? = reportSectionId

    /** The links to sections (authors, topics) that the item's text mentions. */
    var sectionLinks: List<FeedSectionLink>? = null

    /** The item's text (a post's, or a flipper's caption) as plain text. */
    var plainText: String? = null

    /** For a referrer: the server marks it as someone adding (flipping) the item into a magazine. */
    var isAttributionAdd: Boolean = false

    /** The id of the activity (the flip) that put the item where it is shown. */
    var itemActivityId: String? = null

    /** For a referrer: the magazine it flipped the item into. */
    var magazineSectionLink: FeedSectionLink? = null

    /** The item at the end of the [refersTo] chain: the original that statuses and flips point at. */
    fun findOriginal(): FeedItem = refersTo?.findOriginal() ?: this
    /** For a franchise: the section of its source, which the user can opt out of in this feed. */
    var optOutSectionLink: FeedSectionLink? = null

    /** A storyboard placed as an ad (a sponsor's storyboard). */
    fun isSponsoredStoryboard(): Boolean = isStoryBoard && flintAd != null
}
