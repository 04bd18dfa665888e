package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import util.dpToPx

/**
 * A small popup with an explanation, shown next to the view it explains: below it (VERTICAL) or
 * beside it (HORIZONTAL). A cancelable popup closes on a tap outside it.
 */
class InfoPopup(
    private val context: Context,
    private val anchor: View,
    private val orientation: Orientation,
    messageResId: Int,
    showArrow: Boolean = true
) {
    /** Where the popup sits relative to its anchor. */
    enum class Orientation { VERTICAL, HORIZONTAL }

    private val popup: PopupWindow

    init {
        val padding = context.dpToPx(12f)
        val text = TextView(context).apply {
            setText(messageResId)
            setPadding(padding, padding, padding, padding)
            setTextColor(Color.WHITE)
            // The arrow is drawn as a leading pointer character when asked for.
            if (showArrow) text = (if (orientation == Orientation.VERTICAL) "▲ " else "◀ ") + text
        }
        popup = PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.setBackgroundDrawable(ColorDrawable(0xE0333333.toInt()))
    }

    /** Whether a tap outside the popup closes it. */
    fun setCancelable(cancelable: Boolean) {
        popup.isOutsideTouchable = cancelable
        popup.isFocusable = cancelable
    }

    fun show() {
        if (orientation == Orientation.VERTICAL) {
            popup.showAsDropDown(anchor)
        } else {
            popup.showAsDropDown(anchor, anchor.width, -anchor.height)
        }
    }

    fun dismiss() {
        popup.dismiss()
    }

    val isShowing: Boolean
        get() = popup.isShowing
}
