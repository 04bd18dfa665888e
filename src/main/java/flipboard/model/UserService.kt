package flipboard.model

/** One account of the user as the API server sends it: the app's own ("flipboard") or a linked service's. */
open class UserService {
    /** The service's name, e.g. "flipboard". */
    var service: String = ""
    var userid: String? = null
    var name: String? = null

    /** The username. */
    var screenname: String? = null
    var description: String? = null
    var profileImageUrl: String? = null

    /** Whether only approved followers see the account's content. */
    var privateAccount: Boolean = false

    /** The kind of account the service gave the user (e.g. "all" for full access). */
    var type: String? = null

    /** The account's profile page. */
    var profileSection: FeedSectionLink? = null
}
