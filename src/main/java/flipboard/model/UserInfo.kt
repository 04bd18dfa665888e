package flipboard.model

/** The API server's answer to a sign-in or account change: the user, their accounts and magazines. */
open class UserInfo : FlapObjectResult() {
    var userid: String = "0"

    /** The user's accounts, the app's own ("flipboard") among them. */
    var myServices: List<UserService> = emptyList()
    var magazines: List<Magazine> = emptyList()

    /** Whether the user already has a table of contents (an existing account). */
    var hasToc: Boolean = false

    /** The experiments the server puts the user in, by name. */
    var experiments: Map<String, String>? = null

    /** The user, when the server nests it in the answer. */
    var userInfo: UserInfo? = null

    /** Details of a failed login. */
    var loginDetails: LoginDetails? = null

    /** Why a login failed. */
    class LoginDetails {
        var error: Int = 0
    }

    var username: String? = null

    var name: String? = null

    var email: String? = null

    var image: String? = null

    var description: String? = null
}
