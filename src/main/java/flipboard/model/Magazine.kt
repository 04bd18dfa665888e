package flipboard.model

/** Magazine as the API server sends it. */
open class Magazine {
}
