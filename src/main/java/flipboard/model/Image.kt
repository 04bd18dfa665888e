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

    /** The image at its original size. */
    var originalURL: String? = null

    /** The small rendition (about 240 px). */
    var smallURL: String? = null

    /** The medium rendition (about 500 px). */
    var mediumURL: String? = null

    /** The extra-large rendition. */
    var xlargeURL: String? = null

    /** Who holds the image's rights, as shown under it. */
    var attribution: String? = null

    /** Whether the reader may save the image. */
    var canSaveImage: Boolean = true
}
