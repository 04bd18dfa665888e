package flipboard.model

/** Image as the API server sends it. */
open class Image {
    var smallURL: String? = null
    var mediumURL: String? = null
    var largeURL: String? = null

    /** The smallest size the server gave, or null when it gave none. */
    val smallestAvailableUrl: String?
        get() = smallURL ?: mediumURL ?: largeURL
}
