/*
 * Color helpers for parsing hex strings, building tint filters, scaling alpha, tinting drawables
 * and adding ripples. Tint filters are kept in an LRU cache keyed by the ARGB int, so repeated
 * tints with one color reuse a single filter object.
 */
package util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.util.LruCache
import androidx.annotation.ColorRes

object ColorUtils {
    /**
     * Keeps filters for at most 30 colors and evicts the least recently used one beyond that.
     */
    private val filterCache = LruCache<Int, ColorFilter>(30)

    /**
     * Parses a hex color string given without the leading '#'; returns black if it can't be parsed.
     */
    @JvmStatic
    fun parseHexColor(color: String): Int {
        // For example, "ff0000" is parsed as "#ff0000". A string Color.parseColor rejects is
        // logged and gives opaque black.
        return try {
            Color.parseColor("#$color")
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Color.BLACK
        }
    }

    /**
     * Get a {@link ColorFilter} which can be used to tint the content with a solid color.
     */
    @JvmStatic
    fun getTintFilter(color: Int): ColorFilter {
        var value = filterCache[color]
        if (value == null) {
            // The matrix zeroes the RGB input columns and places the color's channels in the
            // offset column, so every pixel takes the tint's RGB. Output alpha is the source alpha
            // times the color's alpha/255: with 0x80FF0000, an opaque pixel becomes about
            // half-transparent red and a transparent pixel stays transparent.
            value = ColorMatrixColorFilter(
                floatArrayOf(
                    0f, 0f, 0f, 0f, Color.red(color).toFloat(),
                    0f, 0f, 0f, 0f, Color.green(color).toFloat(),
                    0f, 0f, 0f, 0f, Color.blue(color).toFloat(),
                    0f, 0f, 0f, Color.alpha(color) / 255f, 0f
                )
            )
            filterCache.put(color, value)
        }
        return value
    }

    @JvmStatic
    fun adjustAlpha(color: Int, multiplier: Float): Int {
        // Rounds and clamps the scaled alpha. Alpha 200 with multiplier 0.5 gives 100.5, which
        // becomes 100; multiplier 2 gives 400.5, which is clamped to 255.
        val alpha = Color.alpha(color)
        return Color.argb(
            (alpha * multiplier + 0.5f).toInt().coerceIn(0, 255),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, tintColor: Int): Drawable {
        // mutate() keeps the filter from reaching other drawables that share this one's constant
        // state; the same instance is returned.
        drawable.mutate()
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    fun withRipple(originalDrawable: Drawable, pressedColor: Int): Drawable {
        // A fully transparent pressed color returns the original drawable unwrapped; otherwise the
        // ripple has no mask.
        return if (Color.alpha(pressedColor) != 0) {
            val colorStateList = ColorStateList(
                Array(1) {
                    intArrayOf(android.R.attr.state_pressed)
                }, intArrayOf(pressedColor)
            )
            RippleDrawable(colorStateList, originalDrawable, null)
        } else originalDrawable
    }

    @JvmStatic
    fun getTintFilterFromResource(context: Context, @ColorRes colorResId: Int): ColorFilter {
        // Resolves the color resource first, so resource-based tints share the same cache.
        return getTintFilter(context.getColorCompat(colorResId))
    }
}
