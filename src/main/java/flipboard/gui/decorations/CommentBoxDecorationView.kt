package flipboard.gui.decorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** The small pointer that joins a caption's comment box to the item above it: a triangle, light or dark. */
class CommentBoxDecorationView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val path = Path()

    /** Draws the pointer in dark grey over a dark background ([inverted]), else in light grey. */
    fun setInverted(inverted: Boolean) {
        paint.color = if (inverted) Color.DKGRAY else Color.LTGRAY
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.moveTo(0f, height.toFloat())
        path.lineTo(height.toFloat(), 0f)
        path.lineTo(2f * height, height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }
}
