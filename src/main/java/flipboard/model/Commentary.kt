package flipboard.model

/** One comment (or like or share) on an item, as the API server sends it. */
open class Commentary {
    var id: String? = null

    /** The author's user id. */
    var userid: String? = null

    /** The service the comment was made on. */
    var service: String? = null

    var authorUsername: String? = null

    var authorDisplayName: String? = null

    var text: String? = null

    /** A vote on a comment. */
    enum class CommentVote { up, down }
}
