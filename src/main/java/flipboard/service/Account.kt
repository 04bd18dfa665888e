package flipboard.service

/** The user's account on one service (the app's own, or a partner's such as "thanks"). */
class Account(val service: String) {
    /** The kind of account the service gave the user (e.g. "all" for full access). */
    var type: String? = null
}
