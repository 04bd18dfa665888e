package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/** The API server's answer to an action on an object (a flip, a block): whether it succeeded. */
open class FlapObjectResult : FlipboardBaseResponse()
