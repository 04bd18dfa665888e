package app.cache

import android.graphics.Bitmap
import android.graphics.PointF
import com.squareup.picasso.Transformation
import kotlin.math.roundToInt

/**
 * Scales the image to cover [width] x [height] and crops it there, keeping the [focus] point (as
 * fractions of the image's width and height) as near the middle as the edges allow.
 */
class FocusCropTransformation(private val width: Int, private val height: Int, private val focus: PointF) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val scale = maxOf(width.toFloat() / source.width, height.toFloat() / source.height)
        // The crop window in source pixels.
        val cropW = (width / scale).roundToInt().coerceIn(1, source.width)
        val cropH = (height / scale).roundToInt().coerceIn(1, source.height)
        val left = (focus.x * source.width - cropW / 2f).roundToInt().coerceIn(0, source.width - cropW)
        val top = (focus.y * source.height - cropH / 2f).roundToInt().coerceIn(0, source.height - cropH)
        val cropped = Bitmap.createBitmap(source, left, top, cropW, cropH)
        val result = Bitmap.createScaledBitmap(cropped, width, height, true)
        if (cropped !== source && cropped !== result) cropped.recycle()
        if (result !== source) source.recycle()
        return result
    }

    override fun key(): String = "focusCrop($width,$height,${focus.x},${focus.y})"
}
