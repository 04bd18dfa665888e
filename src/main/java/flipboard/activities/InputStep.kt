package flipboard.activities

import flipboard.service.FlipboardManager
import res.R

/**
 * The states of the login screen's email page: its header, subheader and button texts, and
 * whether the password must have the configured minimum length (only when making an account).
 */
enum class InputStep(
    val headerTextResId: Int,
    val subheaderTextResId: Int,
    val buttonTextResId: Int,
    val enforcePasswordCharacterLimit: Boolean
) {
    INPUT_EMAIL(R.string.account_login_email_header, R.string.account_login_email_subheader, R.string.next_button, false),
    INPUT_EMAIL_LOGIN_ONLY(R.string.account_login_email_header_login_only, R.string.account_login_email_subheader_login_only, R.string.next_button, false),
    INPUT_PASSWORD_LOGIN(R.string.account_login_password_login_header, R.string.account_login_password_login_subheader, R.string.log_in_button, false),
    INPUT_PASSWORD_SIGNUP(R.string.account_login_password_signup_header, R.string.account_login_password_signup_subheader, R.string.create_account_button, true);

    companion object {
        /** Forgets the login flow's saved state (the pending new-account details step), e.g. on sign-out. */
        @JvmStatic
        fun reset() {
            FlipboardManager.instance.sharedPreferences.edit().remove("pref_pending_account_details").apply()
        }
    }
}
