/*
 * Gives each string resource of the account debug, reading mode and dialog test screens a named
 * field. Each field holds an int id copied from R.string, and @JvmField makes it a plain static
 * field for Java callers.
 */
package resource

import res.R

/** The strings of the account debug, reading mode and dialog test screens, by name. */
object StringResources {
    @JvmField val logout = R.string.logout
    @JvmField val confirm_logout_title = R.string.confirm_logout_title
    @JvmField val confirm_logout_message = R.string.confirm_logout_message
    @JvmField val flipboard_app_title = R.string.flipboard_app_title
    @JvmField val positive_button = R.string.positive_button
    @JvmField val negative_button = R.string.negative_button
    @JvmField val open_page_one = R.string.open_page_one
    @JvmField val open_page_zero = R.string.open_page_zero
    @JvmField val settings_title = R.string.settings_title
    @JvmField val social_card_tracker = R.string.social_card_tracker
    /**
     * The two reading mode labels. Like every field here, the value is only a resource id and must
     * be resolved through a Context to get the text.
     */
    @JvmField val reading_mode_flip = R.string.reading_mode_flip
    @JvmField val reading_mode_scroll = R.string.reading_mode_scroll
}
