package flipboard.activities

/**
 * The pages of the login screen. [index] is the page's position in the screen's view flipper;
 * [usageName] names the page in usage events.
 */
enum class LoginStep(val index: Int, val usageName: String) {
    BUTTONS(0, "buttons"),
    EMAIL_INPUT(1, "email"),
    LOGIN_LINK_CHECK_EMAIL(2, "login_link_check_email"),
    DETAILS_INPUT(3, "details")
}
