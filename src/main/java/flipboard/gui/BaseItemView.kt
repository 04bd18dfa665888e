package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/** The base of the app's hand-laid-out item views, with the measuring helpers they share. */
abstract class BaseItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {
    companion object {
        /** The measured width of [view] plus its left and right margins (if it has margins). */
        @JvmStatic
        fun getMeasuredWidthWithMargins(view: View): Int {
            val params = view.layoutParams as? MarginLayoutParams ?: return view.measuredWidth
            return view.measuredWidth + params.leftMargin + params.rightMargin
        }
    }
}
