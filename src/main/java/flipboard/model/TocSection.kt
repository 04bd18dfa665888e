package flipboard.model

/** A section as listed in the user's table of contents. */
open class TocSection {
    var remoteid: String? = null
    var title: String? = null
    var feedType: String? = null
    var imageURL: String? = null

    /** The service the section comes from (e.g. "flipboard"). */
    var service: String? = null

    /** Only its owner (and contributors) may see the section. */
    var isPrivate: Boolean = false
}
