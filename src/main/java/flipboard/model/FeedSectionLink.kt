package flipboard.model

/** FeedSectionLink as the API server sends it. */
open class FeedSectionLink {
    /** The linked section's id on the server. */
    var remoteid: String = ""
    var title: String? = null
}
