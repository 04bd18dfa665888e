package flipboard.model

/** FeedSectionLink as the API server sends it. */
open class FeedSectionLink {

    /** The linked section's remote id. */
    var remoteid: String? = null
}
