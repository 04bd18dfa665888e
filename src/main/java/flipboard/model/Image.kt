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
}
