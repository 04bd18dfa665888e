package flipboard.model

/** One item of a feed: an article, post, video, image or group of them. */
open class FeedItem {
    var id: String? = null
    var type: String? = null
    var title: String? = null
    var sourceURL: String? = null

    /** The page that referred the reader to this item, if known. */
    var referUrl: String? = null

    /** The section this item stands for, when it is a section item. */
    var section: FeedSectionLink? = null

    /** The item stands for a whole section (a magazine, topic or profile). */
    val isSection: Boolean
        get() = type == "section"
}
