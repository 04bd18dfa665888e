/*
 * Adapts an Image to the ImageInfo interface. It copies the largest URL, original size, dominant
 * colors, focus point and still flag into fields once, at construction. Only the best-fit URL
 * lookup calls the wrapped image on each request.
 */
package app.cache

import android.graphics.PointF
import flipboard.model.Image

class ImageSource(private val image: Image) : ImageInfo() {
    private val largestUrl = image.largestAvailableUrl
    private val originalWidth = image.original_width
    private val originalHeight = image.original_height
    private val dominantColors: IntArray? = image.dominantColors
    private val focus = image.focus
    private val still = image.isStill

    override fun getLargestUrl(): String? {
        return largestUrl
    }

    override fun getOriginalWidth(): Int {
        return originalWidth
    }

    override fun getOriginalHeight(): Int {
        return originalHeight
    }

    override fun getDominantColors(): IntArray? {
        return dominantColors
    }

    override fun getFocusPoint(): PointF? {
        return focus
    }

    override fun isStill(): Boolean {
        return still
    }

    /**
     * Delegated per call because the answer depends on the requested width and height.
     */
    override fun getBestFitUrl(width: Int, height: Int): String? {
        return image.getBestFitUrl(width, height)
    }
}
