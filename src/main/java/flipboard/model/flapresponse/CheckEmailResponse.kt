package flipboard.model.flapresponse

/** The API server's answer to "can this email start a new account?". */
class CheckEmailResponse {
    /** Whether a new account can use the email. */
    var valid: Boolean = false

    /** 3109 when an account already uses the email. */
    var errorcode: Int = 0
}
