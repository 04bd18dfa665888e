/*
 * A text span that paints its characters with a Compose shader brush, sized by the caller.
 */
package renvovex

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ShaderBrush

class ShaderBrushSpan(private val brush: ShaderBrush) : CharacterStyle(), UpdateAppearance {
    private var size: Size? = null

    fun setSize(size: Size?) {
        this.size = size
    }

    override fun updateDrawState(tp: TextPaint?) {
        val textPaint = tp ?: return
        // Until setSize supplies a size, the paint is left unchanged. Each draw then builds a new
        // shader for the current size.
        val pxSize = size ?: return
        textPaint.shader = brush.createShader(pxSize)
    }
}
