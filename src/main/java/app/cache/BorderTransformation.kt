/*
 * A Picasso transformation that strokes the border onto a mutable copy of the bitmap and recycles
 * the source once copied; its key holds width and color, so each border style is cached apart.
 */
package app.cache

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.squareup.picasso.Transformation

/** Draws a [width]-pixel border of [color] inside the image's edges (none for width 0). */
class BorderTransformation(private val width: Int, private val color: Int) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        if (width <= 0) return source
        val result = source.copy(source.config ?: Bitmap.Config.ARGB_8888, true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = width.toFloat()
            this.color = this@BorderTransformation.color
        }
        // A stroke straddles its path, so insetting by half keeps it inside the image: width 4
        // covers pixels 0 to 4 from each edge.
        val half = width / 2f
        Canvas(result).drawRect(half, half, result.width - half, result.height - half, paint)
        if (result !== source) source.recycle()
        return result
    }

    override fun key(): String = "border($width,$color)"
}
