package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * A view group that measures and places its children by hand. Children take margins; the
 * companion's helpers place one child against an edge or a line and return the room it took.
 */
abstract class BaseItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /** Measures [child] with its margins against the parent's specs; gone children are skipped. */
    fun measureChildView(child: View, widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (child.visibility != GONE) measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
    }

    /** The same as [measureChildView]. */
    fun measureView(child: View, widthMeasureSpec: Int, heightMeasureSpec: Int) = measureChildView(child, widthMeasureSpec, heightMeasureSpec)

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    companion object {
        private val View.margins: MarginLayoutParams?
            get() = layoutParams as? MarginLayoutParams

        /** The width [view] takes with its margins; 0 when gone. */
        fun getMeasuredWidthWithMargins(view: View): Int =
            if (view.visibility == GONE) 0 else view.measuredWidth + (view.margins?.let { it.leftMargin + it.rightMargin } ?: 0)

        /** The height [view] takes with its margins; 0 when gone. */
        fun getMeasuredHeightWithMargins(view: View): Int =
            if (view.visibility == GONE) 0 else view.measuredHeight + (view.margins?.let { it.topMargin + it.bottomMargin } ?: 0)

        /** The room [view] takes along the vertical, for the space other children may not use. */
        fun childSpace(view: View): Int = getMeasuredHeightWithMargins(view)

        /**
         * Places [view] with its top at [top] (after its top margin), within [left]..[right] by the
         * horizontal part of [gravity]; returns the height it took with margins (0 when gone).
         */
        fun placeChild(view: View, top: Int, left: Int, right: Int, gravity: Int): Int {
            if (view.visibility == GONE) return 0
            val lp = view.margins
            val x = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> left + (right - left - view.measuredWidth) / 2
                Gravity.RIGHT, Gravity.END -> right - view.measuredWidth - (lp?.rightMargin ?: 0)
                else -> left + (lp?.leftMargin ?: 0)
            }
            val y = top + (lp?.topMargin ?: 0)
            view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
            return getMeasuredHeightWithMargins(view)
        }

        /**
         * Places [view] with its start edge at [start] (left in LTR, right in [rtl]), within
         * [top]..[bottom] by [gravity]; returns how far the start moved: its width with margins,
         * negative in RTL.
         */
        fun layoutStart(view: View, start: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int =
            layoutHorizontally(view, start, top, bottom, gravity, towardsRight = !rtl)

        /**
         * Places [view] with its end edge at [end] (right in LTR, left in [rtl]), within
         * [top]..[bottom] by [gravity]; returns how far the end moved: minus its width with
         * margins, positive in RTL.
         */
        fun layoutEnd(view: View, end: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int =
            layoutHorizontally(view, end, top, bottom, gravity, towardsRight = rtl)

        private fun layoutHorizontally(view: View, edge: Int, top: Int, bottom: Int, gravity: Int, towardsRight: Boolean): Int {
            if (view.visibility == GONE) return 0
            val lp = view.margins
            val width = getMeasuredWidthWithMargins(view)
            val x = if (towardsRight) edge + (lp?.leftMargin ?: 0) else edge - width + (lp?.leftMargin ?: 0)
            val y = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.BOTTOM -> bottom - view.measuredHeight - (lp?.bottomMargin ?: 0)
                Gravity.CENTER_VERTICAL -> top + (bottom - top - view.measuredHeight) / 2
                else -> top + (lp?.topMargin ?: 0)
            }
            view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
            return if (towardsRight) width else -width
        }
    }
}
