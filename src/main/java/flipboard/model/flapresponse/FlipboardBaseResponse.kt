package flipboard.model.flapresponse

/**
 * The fields every API server answer has: whether it worked, and if not, its error code and the
 * message to show.
 */
open class FlipboardBaseResponse {
    var success: Boolean = false
    var code: Int = 0
    var time: Long = 0
    var errorcode: Int = 0
    var errormessage: String? = null
    var displaymessage: String? = null
}
