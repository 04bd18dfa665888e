package flipboard.model

/** Image as the API server sends it. */
open class Image {
    /** The address of the image at its original size. */
    var originalURL: String? = null
}
