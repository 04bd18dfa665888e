package flipboard.model

/** FeedSectionLink as the API server sends it. */
open class FeedSectionLink {
    /** The link's target section id. */
    var remoteid: String? = null

    /** The name shown for the link (a user's display name for a user link). */
    var title: String? = null

    /** The user's id, for a link to a user. */
    var userID: String? = null
}
