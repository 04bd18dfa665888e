package flipboard.model

/** One item of a feed: an article, post, video, image or group of them. */
open class FeedItem {
    var id: String? = null
    var type: String? = null
    var title: String? = null
    var sourceURL: String? = null

    /** Above 0 when the item is not safe for work. */
    var nsfw = 0

    /** The video's type (e.g. "video/mp4"), for video items. */
    var mimeType: String? = null

    /** The service the item comes from (e.g. "youtube"). */
    var service: String? = null

    /** A direct H.264 stream of the item's video, when there is one. */
    var h264URL: String? = null

    /** Set on the item a section opens by itself when shown. */
    var preselected = false

    /** The id as text, for intents and logs. */
    val idString: String?
        get() = id
}
