package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

/**
 * The layout around a [UsernameEditText]: shows its helper line and passes its state on. Its
 * field must be a [UsernameEditText]; with any other field the input counts as valid.
 */
class UsernameTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputLayout(context, attrs) {
    private val usernameEditText: UsernameEditText?
        get() = editText as? UsernameEditText

    /** Whether an empty username is accepted (it is then left unchanged). */
    var allowEmptyInput: Boolean
        get() = usernameEditText?.allowEmptyInput ?: true
        set(value) {
            usernameEditText?.allowEmptyInput = value
        }

    /** Called whenever the username's state may have changed (an edit or a server answer). */
    var onStateChanged: () -> Unit
        get() = usernameEditText?.onStateChanged ?: {}
        set(value) {
            usernameEditText?.onStateChanged = value
        }

    /** Whether the username passes the local rules and, where needed, the server's check. */
    val hasValidInput: Boolean
        get() = usernameEditText?.validateInput() ?: true
}
