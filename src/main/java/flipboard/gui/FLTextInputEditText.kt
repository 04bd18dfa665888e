package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * A text field of a [TextInputLayout] that carries its own checks ([ValidatedField]s): [validate]
 * runs them in the order they were added and shows the first failing check's message as the
 * layout's error.
 */
open class FLTextInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {
    private val validators = ArrayList<ValidatedField>()

    /** Adds a check; returns this field so that calls can be chained. */
    fun addValidator(validator: ValidatedField): FLTextInputEditText {
        validators.add(validator)
        return this
    }

    /**
     * Runs the checks on the current text. The first failing check's message goes to [layout]'s
     * error; when all pass, the error is cleared. Without a layout nothing is shown.
     */
    fun validate(layout: TextInputLayout? = null): Boolean {
        val input = text?.toString() ?: ""
        val failed = validators.firstOrNull { !it.validate(input) }
        layout?.error = failed?.errorMessage
        return failed == null
    }

    /** The layout shows [title] as its label; [hint] appears in the empty field while it is focused. */
    fun setupHint(layout: TextInputLayout, title: String, hint: String) {
        layout.hint = title
        layout.placeholderText = hint
    }
}
