/*
 * Maps string names to their ids in res.R as static fields. An id turns into text only through a
 * Resources or Context lookup, so the locale is chosen at that moment, not when this object loads.
 * This object shares the simple name StringResources with res.StringResources. A file that needs
 * both must qualify one of them or use an import alias.
 */
package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object StringResources {
    /**
     * Field order has no effect. Each line is an independent id, so the username_ run can be
     * reordered or extended freely.
     */
    @JvmField val username_current = R.string.username_current
    @JvmField val username_optional = R.string.username_optional
    @JvmField val username_required = R.string.username_required
    @JvmField val username_too_short = R.string.username_too_short
    @JvmField val username_too_long = R.string.username_too_long
    @JvmField val username_invalid = R.string.username_invalid
    @JvmField val username_checking = R.string.username_checking
    @JvmField val username_taken = R.string.username_taken
    @JvmField val username_available = R.string.username_available
    @JvmField val manage_blocked_users_title = R.string.manage_blocked_users_title
    @JvmField val block_list_update_error = R.string.block_list_update_error
    @JvmField val block_list_empty_title = R.string.block_list_empty_title
    @JvmField val block_list_empty_message = R.string.block_list_empty_message
    @JvmField val block_list_info_message = R.string.block_list_info_message
    @JvmField val block_button_blocked = R.string.block_button_blocked
    @JvmField val block_button_unblocked = R.string.block_button_unblocked
    /**
     * Strings with and without placeholders share the same Int field type. Nothing here tells a
     * caller whether a getString call needs format arguments.
     */
    @JvmField val error_field_required = R.string.error_field_required
    @JvmField val error_text_too_long = R.string.error_text_too_long
    @JvmField val error_no_network = R.string.error_no_network
    @JvmField val error_save_failed = R.string.error_save_failed
    @JvmField val progress_saving = R.string.progress_saving
    @JvmField val flip_config_title = R.string.flip_config_title
    @JvmField val flip_config_description = R.string.flip_config_description
    @JvmField val flip_config_primary_button = R.string.flip_config_primary_button
    @JvmField val flip_config_secondary_button = R.string.flip_config_secondary_button
    @JvmField val by_user_name = R.string.by_user_name
    @JvmField val invite_box_title = R.string.invite_box_title
    @JvmField val contributor_invite_description = R.string.contributor_invite_description
    @JvmField val yes_button = R.string.yes_button
    @JvmField val no_button = R.string.no_button
    @JvmField val processing = R.string.processing
    @JvmField val storyboard_type_label = R.string.storyboard_type_label
    /**
     * refresh also appears in res.StringResources. Both read res.R.string.refresh, so the two
     * fields hold the same id.
     */
    @JvmField val refresh = R.string.refresh
}
