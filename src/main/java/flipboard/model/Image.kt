package flipboard.model

/** Image as the API server sends it. */
open class Image {
    /** The address of the image at its original size. */
    var originalURL: String? = null

    /** The largest of the image's sizes. */
    var largestAvailableUrl: String? = null

    /** The image's main colours, strongest first. */
    var dominantColors: IntArray? = null
}
