package flipboard.model

import android.graphics.PointF

/**
 * An image checked to be usable: at least one URL ([urls] by pixel width), its original size,
 * colours and crop focus.
 */
class ValidImage(
    val urls: Map<Int, String>,
    val originalWidth: Int,
    val originalHeight: Int,
    val dominantColors: IntArray? = null,
    val focus: PointF? = null,
    val isStill: Boolean = false,
    /** Whether the image is good enough (sharp, not a logo) to fill a page. */
    val isSuitableForFullPage: Boolean = false
) {
    init {
        require(urls.isNotEmpty()) { "A valid image has a URL" }
    }

    /** The widest URL. */
    val largestAvailableUrl: String
        get() = urls.maxBy { it.key }.value

    /**
     * The narrowest URL at least as wide as [width] x [height] need on a screen of [xdpi] x
     * [ydpi] (sizes are in pixels, so density does not change the choice beyond rounding); the
     * widest when none is.
     */
    fun getBestFitUrl(width: Int, height: Int, xdpi: Float, ydpi: Float): String {
        val ratio = if (originalHeight > 0) originalWidth.toFloat() / originalHeight else 1f
        // The width that also covers the height at the image's aspect ratio.
        val needed = maxOf(width.toFloat(), height * ratio)
        return urls.entries.sortedBy { it.key }.firstOrNull { it.key >= needed }?.value ?: largestAvailableUrl
    }

    /** Width over height; 0 for an image without a height. */
    fun aspectRatio(): Float = if (originalHeight > 0) originalWidth.toFloat() / originalHeight else 0f
}
