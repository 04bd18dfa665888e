/*
 * Span that draws text with the paint's alpha scaled by a fixed factor, leaving red, green and
 * blue unchanged.
 */
package app.cache

import android.graphics.Color
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import kotlin.math.roundToInt

internal class AlphaSpan(private val alphaPercent: Float) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(ds: TextPaint) {
        val c = ds.color
        // Alpha is the top byte of the packed colour: a factor of 0.5 on opaque text gives 127.5,
        // which rounds to 128.
        ds.color = Color
            .argb(
                ((c shr 24 and 0xFF) * alphaPercent).roundToInt(), c shr 16 and 0xFF, c shr 8 and
                        0xFF, c and 0xFF
            )
    }
}
