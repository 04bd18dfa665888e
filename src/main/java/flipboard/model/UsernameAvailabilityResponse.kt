package flipboard.model

/** The API server's check of a username: [available] when no account has it yet. */
class UsernameAvailabilityResponse : FlapObjectResult() {
    var available: Boolean = false
}
