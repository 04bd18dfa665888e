package flipboard.model

/** A link to a section as the API server sends it inside an item (author, topic, more stories). */
open class FeedSectionLink {
    /** The link's target section id. */
    var remoteid: String? = null

    /** The name shown for the link (a user's display name for a user link). */
    var title: String? = null

    /** The user's id, for a link to a user. */
    var userID: String? = null
    var feedType: String? = null
    var service: String? = null
    var imageURL: String? = null

    /** The topic's tag, for topic links (e.g. "#science"). */
    var topicTag: String? = null

    /** The picture shown for the section in a tile. */
    var tileImage: Image? = null
}

/** The link in its checked form, or null when it has no section id. */
fun FeedSectionLink.toValidSectionLink(): ValidSectionLink? {
    val id = remoteid?.takeIf { it.isNotEmpty() } ?: return null
    return ValidSectionLink(id, title, feedType, service, imageURL)
}
