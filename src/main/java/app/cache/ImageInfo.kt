/*
 * Sealed contract over image metadata, letting callers read URLs, original size, colours and focus
 * without knowing which model backs the image.
 */
package app.cache

import android.graphics.PointF

sealed class ImageInfo {
    abstract fun getFocusPoint(): PointF?

    abstract fun getLargestUrl(): String?

    abstract fun getBestFitUrl(width: Int, height: Int): String?

    abstract fun getDominantColors(): IntArray?

    abstract fun getOriginalWidth(): Int

    abstract fun getOriginalHeight(): Int

    abstract fun isStill(): Boolean
}
