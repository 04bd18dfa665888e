package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * A view group that lays its children out by hand: subclasses measure with [measureChildView] and
 * place each child with the helpers of the companion, which honour margins and skip GONE children.
 */
abstract class BaseItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /** Measures [child] with its margins in the given specs, unless it is GONE. */
    protected fun measureChildView(child: View, widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (child.visibility != View.GONE) measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(lp: LayoutParams): LayoutParams = MarginLayoutParams(lp)

    override fun checkLayoutParams(lp: LayoutParams?): Boolean = lp is MarginLayoutParams

    companion object {
        /** The measured width of [view] plus its left and right margins (if it has margins). */
        @JvmStatic
        fun getMeasuredWidthWithMargins(view: View): Int {
            val params = view.layoutParams as? MarginLayoutParams ?: return view.measuredWidth
            return view.measuredWidth + params.leftMargin + params.rightMargin
        }

        private val View.margins: MarginLayoutParams?
            get() = layoutParams as? MarginLayoutParams

        /** The width the view takes with its margins; 0 when GONE. */
        fun horizontalSpace(view: View): Int =
            if (view.visibility == View.GONE) 0 else view.measuredWidth + (view.margins?.let { it.leftMargin + it.rightMargin } ?: 0)

        /** The height the view takes with its margins; 0 when GONE. */
        fun verticalSpace(view: View): Int =
            if (view.visibility == View.GONE) 0 else view.measuredHeight + (view.margins?.let { it.topMargin + it.bottomMargin } ?: 0)

        /** Places [view] with its top at [top], between [left] and [right] as [gravity] says; returns the height taken. */
        fun layoutTop(view: View, top: Int, left: Int, right: Int, gravity: Int): Int {
            if (view.visibility == View.GONE) return 0
            val y = top + (view.margins?.topMargin ?: 0)
            val x = horizontalStart(view, left, right, gravity)
            view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
            return verticalSpace(view)
        }

        /** Places [view] with its bottom at [bottom]; returns the height taken. */
        fun layoutBottom(view: View, bottom: Int, left: Int, right: Int, gravity: Int): Int {
            if (view.visibility == View.GONE) return 0
            val y = bottom - (view.margins?.bottomMargin ?: 0) - view.measuredHeight
            val x = horizontalStart(view, left, right, gravity)
            view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
            return verticalSpace(view)
        }

        /** Stacks [view] below [top] (the same as [layoutTop]); returns the height taken. */
        fun placeStacked(view: View, top: Int, left: Int, right: Int, gravity: Int): Int = layoutTop(view, top, left, right, gravity)

        /**
         * Places [view] against the edge [x] (the end edge, or the start edge in right-to-left), aligned
         * between [top] and [bottom] as [verticalGravity] says. Returns how far the edge moved: minus
         * the width taken left to right, plus it right to left.
         */
        fun placeAligned(view: View, x: Int, top: Int, bottom: Int, verticalGravity: Int, rtl: Boolean): Int {
            if (view.visibility == View.GONE) return 0
            val lp = view.margins
            val y = when (verticalGravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.CENTER_VERTICAL -> top + (bottom - top - view.measuredHeight) / 2
                Gravity.BOTTOM -> bottom - (lp?.bottomMargin ?: 0) - view.measuredHeight
                else -> top + (lp?.topMargin ?: 0)
            }
            val left = if (rtl) x + (lp?.leftMargin ?: 0) else x - (lp?.rightMargin ?: 0) - view.measuredWidth
            view.layout(left, y, left + view.measuredWidth, y + view.measuredHeight)
            return if (rtl) horizontalSpace(view) else -horizontalSpace(view)
        }

        /** Places [view] against the start edge [x] (the left, or the right in right-to-left); returns how far the edge moved. */
        fun layoutStart(view: View, x: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int = placeAligned(view, x, top, bottom, gravity, !rtl)

        /** The same as [placeAligned]: against the end edge [x]. */
        fun layoutEnd(view: View, x: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int = placeAligned(view, x, top, bottom, gravity, rtl)

        /** The same as [verticalSpace]. */
        fun getMeasuredHeightWithMargins(view: View): Int = verticalSpace(view)

        /** The same as [verticalSpace]: the height [view] takes with its margins. */
        fun verticalMargin(view: View): Int = verticalSpace(view)

        /** The same as [horizontalSpace]: the width [view] takes with its margins. */
        fun horizontalMargin(view: View): Int = horizontalSpace(view)

        /** The same as [layoutTop]. */
        fun positionTop(view: View, top: Int, left: Int, right: Int, gravity: Int): Int = layoutTop(view, top, left, right, gravity)

        /** The same as [layoutBottom]. */
        fun positionBottom(view: View, bottom: Int, left: Int, right: Int, gravity: Int): Int = layoutBottom(view, bottom, left, right, gravity)

        /** Places [view] in the middle of the box [left], [top], [right], [bottom] (unless GONE). */
        fun positionCenter(view: View, left: Int, top: Int, right: Int, bottom: Int) {
            if (view.visibility == View.GONE) return
            val x = left + (right - left - view.measuredWidth) / 2
            val y = top + (bottom - top - view.measuredHeight) / 2
            view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
        }

        private fun horizontalStart(view: View, left: Int, right: Int, gravity: Int): Int {
            val lp = view.margins
            return when (Gravity.getAbsoluteGravity(gravity, view.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> left + (right - left - view.measuredWidth) / 2
                Gravity.RIGHT -> right - (lp?.rightMargin ?: 0) - view.measuredWidth
                else -> left + (lp?.leftMargin ?: 0)
            }
        }
    }
}
