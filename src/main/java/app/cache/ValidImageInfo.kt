/*
 * Adapts a ValidImage to ImageInfo by copying its largest URL, size, dominant colours, focus and
 * still flag when constructed. Only getBestFitUrl goes back to the image on each call.
 */
package app.cache

import android.graphics.PointF
import flipboard.model.ValidImage
import util.MainHandler

internal class ValidImageInfo(private val image: ValidImage) : ImageInfo() {
    private val largestUrl: String? = image.largestAvailableUrl
    private val originalWidth: Int = image.originalWidth
    private val originalHeight: Int = image.originalHeight
    private val dominantColors: IntArray? = image.dominantColors
    private val focusPoint: PointF? = image.focus?.let { PointF(it.x, it.y) }
    private val still: Boolean = image.isStill

    /**
     * Delegates to the image with the display's xdpi and ydpi, read from MainHandler at call time.
     */
    override fun getBestFitUrl(width: Int, height: Int): String {
        return with(MainHandler.displayMetrics) {
            image.getBestFitUrl(width, height, xdpi, ydpi)
        }
    }

    override fun getDominantColors() = dominantColors

    override fun getFocusPoint() = focusPoint

    override fun getLargestUrl() = largestUrl

    override fun getOriginalHeight() = originalHeight

    override fun getOriginalWidth() = originalWidth

    override fun isStill() = still
}
