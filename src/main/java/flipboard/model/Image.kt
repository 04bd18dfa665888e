package flipboard.model

import android.graphics.Color
import android.graphics.PointF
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

    /** Hints such as "still" (an image that only looks animated), comma separated. */
    var original_hints: String? = null

    /** The image's main colours as "#rrggbb" strings, strongest first. */
    var dominant_colors: List<String>? = null

    /** The point to keep in view when cropping, as fractions of width and height. */
    var focus_point: List<Float>? = null

    /** The largest of the URLs the server gave. */
    val largestAvailableUrl: String?
        get() = xlargeURL ?: largeURL ?: mediumURL ?: smallURL

    /** Whether the image is known not to move (a GIF URL of it can be shown as a still). */
    val isStill: Boolean
        get() = original_hints?.split(',')?.any { it.trim() == "still" } == true

    /** [dominant_colors] as colour ints; null when there are none. */
    val dominantColors: IntArray?
        get() = dominant_colors?.mapNotNull { runCatching { Color.parseColor(it) }.getOrNull() }?.toIntArray()?.takeIf { it.isNotEmpty() }

    /** The crop focus; null when the server gave none. */
    val focus: PointF?
        get() = focus_point?.takeIf { it.size == 2 }?.let { PointF(it[0], it[1]) }

    /**
     * The smallest URL whose image still covers [width] x [height] (each size is assumed to be
     * twice the one below, with xlarge at the original size); the largest when none does.
     */
    fun getBestFitUrl(width: Int, height: Int): String? {
        val sizes = listOf(smallURL to 8, mediumURL to 4, largeURL to 2, xlargeURL to 1).filter { it.first != null }
        if (sizes.isEmpty()) return null
        if (original_width <= 0 || original_height <= 0) return largestAvailableUrl
        return sizes.firstOrNull { (_, divisor) ->
            original_width / divisor >= width && original_height / divisor >= height
        }?.first ?: largestAvailableUrl
    }

    /** The smallest size the server gave, or null when it gave none. */
    val smallestAvailableUrl: String?
        get() = smallURL ?: mediumURL ?: largeURL ?: xlargeURL ?: originalURL
}
