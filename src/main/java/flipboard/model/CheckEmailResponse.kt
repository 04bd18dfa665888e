package flipboard.model

/**
 * The API server's check of an email for sign-up: [valid] when it can be used for a new account;
 * errorcode 3109 when an account already has it.
 */
class CheckEmailResponse : FlapObjectResult() {
    var valid: Boolean = false
}
