package flipboard.model.flapresponse

/** The API server's answer to "is this username free?". */
class CheckUsernameResponse {
    var success: Boolean = false

    /** Whether nobody has the username yet. */
    var available: Boolean = false

    /** The username the answer is about. */
    var username: String? = null
}
