package flipboard.service

/** The user's account on one service (the app's own or a social one) and what it tells of them. */
class Account(val service: String) {
    /** The user's profile on that service, once known. */
    var userInfo: Map<String, Any?>? = null
}
