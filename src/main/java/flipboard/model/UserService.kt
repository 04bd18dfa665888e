package flipboard.model

/** One service account of a user (the app's own "flipboard" one or a linked one). */
class UserService {
    var service: String? = null
    var userid: String? = null
    var screenname: String? = null
    var name: String? = null
    var profileImageUrl: String? = null
}
