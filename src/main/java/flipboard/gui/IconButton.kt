package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The screens' main button. While a request runs it shows a loading text and takes no clicks
 * ([showLoading]); [hideLoading] brings back its text (or keeps a label set meanwhile). It may carry a smaller second line under
 * its label ([setDescription]); [reset] ends both.
 */
class IconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {
    private var textBeforeLoading: CharSequence? = null
    private var loadingShown: String? = null
    private var label: CharSequence? = null

    /** Shows [loadingText] (or "…") and stops taking clicks until [hideLoading]. */
    fun showLoading(loadingText: CharSequence?) {
        if (textBeforeLoading == null) textBeforeLoading = text
        text = loadingText ?: "…"
        loadingShown = text.toString()
        isClickable = false
    }

    /** Brings back the text from before [showLoading], unless a new label was set meanwhile. */
    fun hideLoading() {
        if (text.toString() == loadingShown) textBeforeLoading?.let { text = it }
        textBeforeLoading = null
        isClickable = true
    }

    /** The same as [showLoading]. */
    fun showProgress(message: CharSequence) = showLoading(message)

    /** The same as [hideLoading]. */
    fun hideProgress() = hideLoading()

    /** Tints the button's background with [color]. */
    fun setBackgroundTintColor(color: Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }

    /** A smaller line under the label; null takes it away. */
    fun setDescription(description: CharSequence?) {
        val label = label ?: text
        this.label = if (description.isNullOrEmpty()) null else label
        text = if (description.isNullOrEmpty()) label
        else SpannableStringBuilder(label).append("\n").append(description, RelativeSizeSpan(0.8f), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** Back to the plain button: no loading text, no description. */
    fun reset() {
        hideLoading()
        setDescription(null)
    }
}
