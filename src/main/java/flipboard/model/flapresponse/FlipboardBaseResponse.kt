package flipboard.model.flapresponse

/** The part that every answer of the API server has: whether the request succeeded. */
open class FlipboardBaseResponse {
    var success: Boolean = false
}
