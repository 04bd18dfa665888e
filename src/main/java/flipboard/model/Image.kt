package flipboard.model

/** Image as the API server sends it. */
open class Image {
    /** The image at its original size. */
    var originalURL: String? = null
    /** The small rendition (about 240 px). */
    var smallURL: String? = null
    /** The medium rendition (about 500 px). */
    var mediumURL: String? = null
    /** The large rendition (about 1024 px). */
    var largeURL: String? = null
    /** The extra-large rendition. */
    var xlargeURL: String? = null
    /** The original width in pixels. */
    var original_width: Int = 0
    /** The original height in pixels. */
    var original_height: Int = 0
    /** Who holds the image's rights, as shown under it. */
    var attribution: String? = null
    /** Whether the reader may save the image. */
    var canSaveImage: Boolean = true
}
