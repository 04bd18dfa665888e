package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The screens' main button. While a request runs it shows a loading text and takes no clicks
 * ([showLoading]); [hideLoading] brings back its text.
 */
class IconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {
    private var textBeforeLoading: CharSequence? = null

    /** Shows [loadingText] (or "…") and stops taking clicks until [hideLoading]. */
    fun showLoading(loadingText: CharSequence?) {
        if (textBeforeLoading == null) textBeforeLoading = text
        text = loadingText ?: "…"
        isClickable = false
    }

    fun hideLoading() {
        textBeforeLoading?.let { text = it }
        textBeforeLoading = null
        isClickable = true
    }

    /** Tints the button's background with [color]. */
    fun setBackgroundTintColor(color: Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }
}
