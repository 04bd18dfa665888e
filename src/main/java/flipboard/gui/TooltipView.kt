package flipboard.gui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The content of a [Tooltip]: its text and, when it has one, its button, on a coloured rounded
 * box (square when not drawn as a balloon).
 */
class TooltipView(context: Context, color: Int, text: CharSequence, buttonText: CharSequence?, isHint: Boolean) : LinearLayout(context) {

    /** Whether a tooltip stands below its anchor (vertical) or beside it (horizontal). */
    enum class TooltipOrientation { VERTICAL, HORIZONTAL }

    private val box = GradientDrawable().apply { setColor(color) }
    val textView = TextView(context)
    val button = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        background = box
        val padding = dp(12f)
        setPadding(padding, padding, padding, padding)
        textView.text = text
        // A hint is a short line; a full tooltip reads like a message.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isHint) 14f else 16f)
        addView(textView)
        button.text = buttonText
        button.visibility = if (buttonText.isNullOrEmpty()) GONE else VISIBLE
        addView(button)
    }

    /** Rounds the box's corners for a balloon, squares them otherwise. */
    fun setBalloon(balloon: Boolean) {
        box.cornerRadius = if (balloon) dp(12f).toFloat() else 0f
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
