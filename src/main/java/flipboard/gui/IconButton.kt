package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import util.ContextUtils

/**
 * A button with a label, an optional description line under it, and a busy state that shows a
 * progress spinner with a message and ignores taps until it ends.
 */
class IconButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val progressView = ProgressBar(context).apply { visibility = View.GONE; isIndeterminate = true }
    private val labelView = TextView(context).apply { gravity = Gravity.CENTER }
    private val descriptionView = TextView(context).apply { gravity = Gravity.CENTER; visibility = View.GONE }
    private var idleText: CharSequence = ""

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        addView(progressView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(labelView)
        addView(descriptionView)
    }

    /** The label. */
    var text: CharSequence
        get() = labelView.text
        set(value) {
            labelView.text = value
        }

    fun setText(@StringRes resId: Int) {
        labelView.setText(resId)
    }

    /** A second line under the label; null hides it. */
    fun setDescription(text: CharSequence?) {
        ContextUtils.setTextOrHide(descriptionView, text)
    }

    /** Shows the spinner with [message] in place of the label, and disables the button. */
    fun showProgress(message: CharSequence) {
        if (progressView.visibility != View.VISIBLE) idleText = labelView.text
        labelView.text = message
        progressView.visibility = View.VISIBLE
        isEnabled = false
    }

    /** Ends the busy state: the label comes back and the button takes taps again. */
    fun hideProgress() {
        if (progressView.visibility == View.VISIBLE) labelView.text = idleText
        progressView.visibility = View.GONE
        isEnabled = true
    }

    /** Back to the plain state: no spinner, no description. */
    fun reset() {
        hideProgress()
        setDescription(null)
    }

    fun setBackgroundTintColor(color: Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }
}
