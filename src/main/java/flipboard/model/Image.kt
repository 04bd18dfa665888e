package flipboard.model

/** Image as the API server sends it. */
open class Image {
    /** The picture's address at its largest size. */
    var largeURL: String? = null
    var original_width: Int = 0
    var original_height: Int = 0

    constructor()

    constructor(largeURL: String?) {
        this.largeURL = largeURL
    }

    /** The address of the image at its original size. */
    var originalURL: String? = null

    /** The largest of the image's sizes. */
    val largestAvailableUrl: String?
        get() = largeURL ?: originalURL

    /** The image's main colours, strongest first. */
    var dominantColors: IntArray? = null
}
