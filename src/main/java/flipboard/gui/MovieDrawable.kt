/*
 * Draws the movie's frame for the time since the first draw, scaled to fill the bounds. While
 * running, each draw asks for the next one. Stopping ends that loop after the current frame.
 */
package flipboard.gui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Movie
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/** Plays an animated GIF (a decoded [Movie]) as a drawable, looping while it is running. */
@Suppress("DEPRECATION")
class MovieDrawable(private val movie: Movie) : Drawable(), Animatable {
    /**
     * Zero means no frame has been drawn yet. The first draw sets it to the clock.
     */
    private var start = 0L
    private var running = true

    override fun draw(canvas: Canvas) {
        val now = SystemClock.uptimeMillis()
        if (start == 0L) start = now
        // A movie with no length is looped over 1000 ms so that the modulo never divides by zero.
        // For example, with a duration of 800 and 2000 ms elapsed, the frame shown is the one at
        // 400.
        val duration = movie.duration().takeIf { it > 0 } ?: 1000
        movie.setTime(((now - start) % duration).toInt())
        // For example, a movie 100 px wide in bounds 200 px wide gives sx = 2.
        val sx = if (movie.width() > 0) bounds.width().toFloat() / movie.width() else 1f
        val sy = if (movie.height() > 0) bounds.height().toFloat() / movie.height() else 1f
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.scale(sx, sy)
        movie.draw(canvas, 0f, 0f)
        canvas.restore()
        if (running) invalidateSelf()
    }

    override fun getIntrinsicWidth(): Int = movie.width()

    override fun getIntrinsicHeight(): Int = movie.height()

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = if (movie.isOpaque) PixelFormat.OPAQUE else PixelFormat.TRANSLUCENT

    override fun start() {
        running = true
        // The start time is not reset, so the frame jumps to wherever the clock has moved since
        // the first draw.
        invalidateSelf()
    }

    override fun stop() {
        running = false
    }

    override fun isRunning(): Boolean = running
}
