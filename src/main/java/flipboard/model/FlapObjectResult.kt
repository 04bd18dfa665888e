package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/** An API server answer that may carry one plain value, [result] (an id, a URL). */
open class FlapObjectResult : FlipboardBaseResponse() {
    var result: String? = null
}
