package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import filter.TextFilter

/**
 * The app's text field: a [FLTextInputEditText] with a helper line (shown by the enclosing
 * [TextInputLayout], if any), an optional character limit and text checks ([TextFilter]s) that
 * decide whether the input is done.
 */
open class FLEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FLTextInputEditText(context, attrs) {
    private val textFilters = ArrayList<TextFilter>()

    /** The helper line under the field; shown by the enclosing [TextInputLayout]. */
    var helperText: CharSequence? = null
        set(value) {
            field = value
            enclosingLayout()?.helperText = value
        }

    /** The colour of the helper line. */
    var helperTextColor: Int = 0
        set(value) {
            field = value
            enclosingLayout()?.setHelperTextColor(ColorStateList.valueOf(value))
        }

    init {
        addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                validateInput()
            }
        })
    }

    /** Whether the current text passes every added [TextFilter]. */
    val isDone: Boolean
        get() {
            val input: CharSequence = text ?: ""
            return textFilters.all { it.matches(input, input.isEmpty()) }
        }

    /** Checks the input after each change; subclasses also update the helper line. */
    open fun validateInput(): Boolean = isDone

    /** Adds a check that the text must pass for [isDone]. */
    fun addTextWatcher(textFilter: TextFilter) {
        textFilters.add(textFilter)
    }

    /** Limits the text to [maxCharacters] characters. */
    fun setMaxCharacters(maxCharacters: Int) {
        filters = filters.filterNot { it is InputFilter.LengthFilter }.toTypedArray() + InputFilter.LengthFilter(maxCharacters)
    }

    /** The [TextInputLayout] that holds this field (it wraps the field in a frame of its own). */
    private fun enclosingLayout(): TextInputLayout? {
        var view: View? = parent as? View
        while (view != null) {
            if (view is TextInputLayout) return view
            view = view.parent as? View
        }
        return null
    }
}
