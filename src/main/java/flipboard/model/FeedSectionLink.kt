package flipboard.model

/** FeedSectionLink as the API server sends it. */
open class FeedSectionLink {
    /** The linked section's id. */
    var remoteid: String? = null
    var title: String? = null
    /** For a link to a profile: the user's id. */
    var userID: String? = null
}
