package flipboard.activities

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import flipboard.model.PageTemplate
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * A small drawing of a page layout: its items as boxes on a page, in [portrait] (phone) or
 * landscape (tablet) proportions; greyed out when the layout is not [supported] on this screen.
 */
class TemplatePreviewView(context: Context, private val template: PageTemplate, private val portrait: Boolean, supported: Boolean) : View(context) {
    private val pagePaint = Paint().apply { color = if (supported) 0xFFEEEEEE.toInt() else 0xFFBDBDBD.toInt() }
    private val itemPaint = Paint().apply { color = if (supported) 0xFF1E88E5.toInt() else 0xFF9E9E9E.toInt() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, if (portrait) width * 16 / 10 else width * 10 / 16)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), pagePaint)
        val count = template.numberOfItems.coerceAtLeast(1)
        val columns = ceil(sqrt(count.toDouble())).toInt()
        val rows = ceil(count / columns.toDouble()).toInt()
        val gap = 4f
        val cellWidth = width.toFloat() / columns
        val cellHeight = height.toFloat() / rows
        for (i in 0 until count) {
            val left = (i % columns) * cellWidth
            val top = (i / columns) * cellHeight
            canvas.drawRect(left + gap, top + gap, left + cellWidth - gap, top + cellHeight - gap, itemPaint)
        }
    }
}
