/*
 * A username field that checks its text in a fixed order, local rules first and the server last,
 * and shows the outcome in its helper line. Server answers are cached in lastResponse with the
 * name they were asked about, so a name is looked up only when it differs from the cached one. The
 * owner is notified on every text change, on every change to allowEmptyInput and for answers about
 * the text still shown, and can then call validateInput for the current result.
 */
package flipboard.gui

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import flipboard.model.UsernameAvailabilityResponse
import flipboard.service.FlipboardManager
import java.util.regex.Pattern
import util.observeOnMain
import util.subscribeOnIo
import ql.ColorResources
import ql.StringResources

class UsernameEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FLEditText(context, attrs) {
    private val colorGray by bindColor(ColorResources.gray_medium)
    private val colorRed by bindColor(ColorResources.brand_red)
    var onStateChanged: () -> Unit = {}
    private var lastResponse: UsernameAvailabilityResponse? = null
    private var valid = false

    /** The username whose availability has been asked of the server and not yet answered. */
    private var pendingCheck: String? = null
    /**
     * Changing this re-validates at once, so the helper line and the owner reflect the new rule.
     */
    var allowEmptyInput = false
        set(value) {
            field = value
            validateInput()
            onStateChanged()
        }

    /**
     * Updates the helper text for the current input and returns whether the input is acceptable.
     */
    override fun validateInput(): Boolean {
        val input = text.toString()
        val lastResponse = lastResponse
        valid = when {
            // The user's current username is accepted first, before any length, pattern or server
            // check.
            input == FlipboardManager.instance.user.getUsernameForService("flipboard") -> {
                updateHelperText(true, StringResources.username_current)
                true
            }
            input.isEmpty() -> if (allowEmptyInput) {
                updateHelperText(true, StringResources.username_optional)
                true
            } else {
                updateHelperText(false, StringResources.username_required)
                false
            }
            // Length is checked before the pattern so each case gets its own message: "ab" is too
            // short, while "a b" passes the length checks and fails the pattern.
            input.length < 3 -> {
                updateHelperText(false, StringResources.username_too_short)
                false
            }
            15 < input.length -> {
                updateHelperText(false, StringResources.username_too_long)
                false
            }
            !isValidUsername(input) -> {
                updateHelperText(false, StringResources.username_invalid)
                false
            }
            // This branch also covers a missing cached answer, since its username is then null.
            // The field stays invalid, with a gray message, until the check returns.
            input != lastResponse?.username -> {
                updateHelperText(false, StringResources.username_checking, colorGray)
                checkAvailability(input)
                false
            }
            // Reaching this branch means the cached answer is for this exact name, so lastResponse
            // is not null.
            !lastResponse!!.available -> {
                updateHelperText(false, StringResources.username_taken)
                false
            }
            else -> {
                updateHelperText(true, StringResources.username_available)
                true
            }
        }
        return valid
    }

    init {
        addTextChangedListener(object : SimpleTextWatcher() {
            // Only notifies the owner; validation is not run here.
            override fun afterTextChanged(s: Editable) {
                onStateChanged()
            }
        })
    }

    /**
     * Asks the server whether [input] is free, once per name. The answer is kept with the name it
     * is about; if the field still shows that name, the helper line and the owner are updated.
     */
    private fun checkAvailability(input: String) {
        // A second request is skipped while one for the same name is already in flight.
        if (pendingCheck == input) return
        pendingCheck = input
        FlipboardManager.instance.flapClient.client.checkUsernameAvailability(input)
            .subscribeOnIo()
            .observeOnMain()
            .subscribe({ response ->
                response.username = input
                lastResponse = response
                // A newer pending name is left alone.
                if (pendingCheck == input) pendingCheck = null
                // Answers for names no longer in the field are cached but do not change the helper
                // line.
                if (text.toString() == input) {
                    validateInput()
                    onStateChanged()
                }
            }, {
                // On failure the pending mark is dropped so the next validation of that name asks
                // again; the cache is untouched.
                if (pendingCheck == input) pendingCheck = null
            })
    }

    private fun updateHelperText(valid: Boolean, resource: Int, color: Int? = null) {
        helperText = context.getString(resource)
        // An explicit color wins; otherwise gray marks acceptable input and red marks a problem.
        helperTextColor = color ?: if (valid) colorGray else colorRed
    }

    companion object {
        private val USERNAME_PATTERN: Pattern = Pattern.compile("[a-zA-Z0-9_]{3,15}")
        private val PARTIAL_USERNAME_PATTERN: Pattern = Pattern.compile("[a-zA-Z0-9_]{1,15}")

        fun getPartialUsernamePattern(): Pattern = PARTIAL_USERNAME_PATTERN

        /** The full username rule: 3 to 15 letters, digits or underscores. */
        val usernamePattern: Pattern
            get() = USERNAME_PATTERN

        private fun isValidUsername(username: CharSequence): Boolean {
            return !username.isBlank() && USERNAME_PATTERN.matcher(username).matches()
        }
    }
}
