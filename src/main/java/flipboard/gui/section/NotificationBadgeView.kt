/*
 * Draws a circle centred in the view, filled with the themed badge colour and outlined with a
 * white stroke. Both paints are built once in init, and onDraw reuses them on every pass.
 */
package flipboard.gui.section

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import res.ColorResources
import res.DimenResources
import util.getAttrColor
import kotlin.math.min

/**
 * A filled circle outlined with a white stroke.
 */
class NotificationBadgeView(context: Context, attrs: AttributeSet)
: View(context, attrs) {

    private val backgroundPaint: Paint
    private val strokePaint: Paint

    init {
        backgroundPaint = Paint().apply {
            color = context.getAttrColor(ColorResources.notification_badge_fill)
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        strokePaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimensionPixelSize(DimenResources.notification_badge_stroke_width).toFloat()
            isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        val centerX = width / 2f
        val centerY = height / 2f
        // A stroke straddles its path, so subtracting the full stroke width keeps the outer half
        // inside the view. For example, a 40×30 view with a 4px stroke gives radius (30 - 4) / 2 =
        // 13, and the outer edge lands at 13 + 2 = 15, exactly half the height.
        val radius = (min(width, height) - strokePaint.strokeWidth) / 2f

        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
        // The outline is drawn after the fill so it sits on top of the fill's edge.
        canvas.drawCircle(centerX, centerY, radius, strokePaint)
        super.onDraw(canvas)
    }
}
