package flipboard.model

/** The API server's plain answer: whether the request worked, and why not. */
open class FlapObjectResult {
    var success: Boolean = false
    var errorcode: Int = 0
    var errormessage: String? = null
}
