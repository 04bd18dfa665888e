package flipboard.model

/** FeedSectionLink as the API server sends it. */
open class FeedSectionLink {
    /** The linked section's id. */
    var remoteid: String? = null
    var title: String? = null
    /** For a link to a profile: the user's id. */
    var userID: String? = null

    var feedType: String? = null

    /** The service the section belongs to. */
    var service: String? = null

    var image: Image? = null

    /** The section's web address, for sharing. */
    var sourceURL: String? = null

    /** For a link to a profile: the user's user name. */
    var username: String? = null

    var imageURL: String? = null

    /** The topic's tag, for topic links (e.g. "#science"). */
    var topicTag: String? = null

    /** The picture shown for the section in a tile. */
    var tileImage: Image? = null

    /** How the link is used in the item's text: "textLink", "author", ... */
    var type: String? = null

    /** The words of the item's text that the link stands on. */
    var referringText: String? = null

    /** Where [referringText] starts in the item's text. */
    var referringTextLoc: List<Int>? = null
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
