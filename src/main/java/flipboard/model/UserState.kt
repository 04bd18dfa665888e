package flipboard.model

/** The user's saved state on the server: what they follow and whom they muted. */
class UserState {
    var data: Data? = null

    class Data {
        var tocSections: MutableList<TocSection> = ArrayList()
        var mutedAuthors: MutableList<MutedAuthor> = ArrayList()
    }

    /** An author that a user action aims at. */
    open class TargetAuthor {
        var authorID: String? = null
        var authorUsername: String? = null
        var authorDisplayName: String? = null
        var serviceName: String? = null
    }

    /** An author whose items and comments the user doesn't want to see. */
    class MutedAuthor : TargetAuthor()
}
