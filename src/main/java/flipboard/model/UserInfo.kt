package flipboard.model

/**
 * The API server's answer to a login or account change: the account ([userid], names, email),
 * its linked services and magazines; [userInfo] is set when the answer wraps another account.
 */
open class UserInfo : FlapObjectResult() {
    var userid: String = "0"
    var username: String? = null
    var name: String? = null
    var email: String? = null
    var image: String? = null
    var description: String? = null
    var hasToc: Boolean = false
    var myServices: List<UserService> = emptyList()
    var magazines: List<Magazine> = emptyList()
    var experiments: Map<String, String>? = null
    var userInfo: UserInfo? = null
    var loginDetails: LoginDetails? = null

    /** Why a login was refused ([error] is the server's code). */
    class LoginDetails {
        var error: Int = 0
    }
}
