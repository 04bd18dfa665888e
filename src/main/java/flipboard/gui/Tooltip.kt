package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A small popup anchored to a view, with a text and an optional button; [show] places it below the
 * anchor (or beside it, for a horizontal one). The button dismisses it and calls [onButtonClicked].
 */
class Tooltip(
    context: Context,
    private val anchorView: View,
    private val orientation: TooltipView.TooltipOrientation?,
    backgroundColor: Int,
    text: CharSequence,
    buttonText: CharSequence?,
    isHint: Boolean,
    onButtonClicked: () -> Unit
) : PopupWindow(context) {
    // A transparent colour would leave the text unreadable, so such tooltips get a dark box.
    private val tooltipView = TooltipView(context, if (Color.alpha(backgroundColor) == 0) DEFAULT_COLOR else backgroundColor, text, buttonText, isHint)

    init {
        contentView = tooltipView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tooltipView.textView.setTextColor(Color.WHITE)
        tooltipView.button.setOnClickListener {
            dismiss()
            onButtonClicked()
        }
    }

    /** Draws the tooltip as a rounded balloon ([balloon] true) or a plain box. */
    fun showBalloon(balloon: Boolean) {
        tooltipView.setBalloon(balloon)
    }

    /** Shows the tooltip at its anchor, if the anchor is still on screen. */
    fun show() {
        if (anchorView.windowToken == null) return
        if (orientation == TooltipView.TooltipOrientation.HORIZONTAL) {
            showAsDropDown(anchorView, anchorView.width, -anchorView.height)
        } else {
            showAsDropDown(anchorView)
        }
    }

    private companion object {
        const val DEFAULT_COLOR = 0xE6202020.toInt()
    }
}
