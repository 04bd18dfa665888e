package flipboard.model

/** FeedSectionLink as the API server sends it. */
open class FeedSectionLink {
    /** The linked section's id. */
    var remoteid: String? = null

    var feedType: String? = null

    var title: String? = null

    /** The service the section belongs to. */
    var service: String? = null

    var image: Image? = null

    /** The section's web address, for sharing. */
    var sourceURL: String? = null
}
