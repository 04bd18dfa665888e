package flipboard.model

/** A link to a section with what opening it needs: its id, and its title and type when known. */
open class ValidSectionLink(
    val remoteId: String,
    val title: String? = null,
    val feedType: String? = null,
    val service: String? = null,
    val imageURL: String? = null
) {
    /** How the link is used in the item's text: "textLink", "author", ... */
    var type: String? = null

    /** The words of the item's text that the link stands on. */
    var referringText: String? = null

    /** Where [referringText] starts in the item's text (its first element). */
    var referringTextLoc: List<Int>? = null
}
