package flipboard.app.flipping

import android.graphics.Bitmap
import android.graphics.Matrix

/** A picture of a screen, taken to flip or share it; recycled when done with. */
class FlippingBitmap(private val bitmap: Bitmap) {
    val width: Int
        get() = bitmap.width

    val height: Int
        get() = bitmap.height

    /** A copy of the picture, transformed by [matrix] (scaled) when given; null once recycled. */
    fun createBitmap(matrix: Matrix?): Bitmap? =
        if (bitmap.isRecycled) null else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

    fun recycle() = bitmap.recycle()
}

/** Helpers of screen pictures. */
object FlipUtil {
    /** Frees the picture's memory. */
    @JvmStatic
    fun recycle(image: FlippingBitmap) = image.recycle()
}
