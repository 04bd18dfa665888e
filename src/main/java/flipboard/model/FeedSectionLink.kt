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

    var image: Image? = null

    /** The section's web address, for sharing. */
    var sourceURL: String? = null

    /** For a link to a profile: the user's user name. */
    var username: String? = null

    /** How the link is used in the item's text: "textLink", "author", ... */
    var type: String? = null

    /** The words of the item's text that the link stands on. */
    var referringText: String? = null

    /** Where [referringText] starts in the item's text. */
    var referringTextLoc: List<Int>? = null

    /** A short text the linked section's owner wrote with the link (e.g. a flipper's note). */
    var shortSummary: String? = null
}

/** The link in its checked form, or null when it has no section id. */
fun FeedSectionLink.toValidSectionLink(): ValidSectionLink? {
    val id = remoteid?.takeIf { it.isNotEmpty() } ?: return null
    return ValidSectionLink(id, title, feedType, service, imageURL).also {
        it.type = type
        it.referringText = referringText
        it.referringTextLoc = referringTextLoc
    }
}
