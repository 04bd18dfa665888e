package flipboard.model

/** Image as the API server sends it. */
open class Image {
}
