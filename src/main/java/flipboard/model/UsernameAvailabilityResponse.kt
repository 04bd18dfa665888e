package flipboard.model

/** The API server's check of a username: [available] when no account has it yet. */
class UsernameAvailabilityResponse : FlapObjectResult() {
    var available: Boolean = false

    /** The username the answer is about (set on the device). */
    var username: String? = null
}
