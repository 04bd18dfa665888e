package flipboard.model

/** One item of a feed: an article, post, video, image or group of them. */
open class FeedItem {
    var id: String? = null
    var type: String? = null
    var title: String? = null
    var sourceURL: String? = null
}
