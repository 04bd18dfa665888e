// Stand-in for an obfuscated text-drawable library (a letter drawn on a coloured shape, built
// through a small builder), which is not served. It draws with android.graphics: a rounded
// rectangle of the given colour with the text centred on it in white.
package f5

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * A drawable showing [text] centred on a rounded rectangle filled with [color]. Its intrinsic
 * size is the configured width and height (-1, none, when not configured).
 */
class a_2 private constructor(
    private val text: String,
    color: Int,
    private val radius: Float,
    private val width: Int,
    private val height: Int
) : Drawable() {

    private val shapePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }

    override fun draw(canvas: Canvas) {
        val area = RectF(bounds)
        canvas.drawRoundRect(area, radius, radius, shapePaint)
        // Half the shorter side keeps one or two letters inside the shape.
        textPaint.textSize = minOf(area.width(), area.height()) / 2f
        val baseline = area.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(text, area.centerX(), baseline, textPaint)
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    override fun setAlpha(alpha: Int) {
        shapePaint.alpha = alpha
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shapePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /** Where a builder is had: `j.a()`. */
    class Starter internal constructor() {
        /** A new builder. */
        fun a(): Builder = Builder()
    }

    /** Collects the size, then builds the drawable. */
    class Builder internal constructor() {
        private var width = -1
        private var height = -1

        /** Starts the size settings. */
        fun c(): Builder = this

        /** Sets the width in pixels. */
        fun d(width: Int): Builder = apply { this.width = width }

        /** Sets the height in pixels. */
        fun e(height: Int): Builder = apply { this.height = height }

        /** Ends the size settings. */
        fun a(): Builder = this

        /** A rounded-rectangle drawable of [text] on [color] with corner [radius] in pixels. */
        fun b(text: String, color: Int, radius: Int): a_2 =
            a_2(text, color, radius.toFloat(), width, height)
    }

    companion object {
        /** The entry to the builder. */
        @JvmField
        val j = Starter()
    }
}
