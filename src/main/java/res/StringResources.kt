/*
 * Maps string names to their ids in res.R as static fields for Kotlin and Java. Most fields share
 * the resource's name, but some differ, such as _1_minute_ago, which reads
 * R.string.one_minute_ago, and days_ago, which reads R.string.days_ago_long. A search for a
 * resource name can therefore miss its field here. The simple name StringResources is shared with
 * ql.StringResources, so a file using both must qualify one.
 */
package res

/** The app's string by name (each field is the R value of the same name). */
object StringResources {
    /**
     * Each value is only an id. The text comes from a Resources or Context lookup, which chooses
     * the locale at that moment, not when this object first loads.
     */
    @JvmField val section_feed_loading = R.string.section_feed_loading
    @JvmField val section_feed_empty = R.string.section_feed_empty
    @JvmField val home_no_sections = R.string.home_no_sections
    @JvmField val toc_section_count = R.string.toc_section_count
    /**
     * The logged-out and logged-in strings are four separate ids. Choosing which pair to show is
     * left to the calling code.
     */
    @JvmField val loading_failed_logged_out_title = R.string.loading_failed_logged_out_title
    @JvmField val loading_failed_logged_out_subtitle = R.string.loading_failed_logged_out_subtitle
    @JvmField val loading_failed_logged_in_title = R.string.loading_failed_logged_in_title
    @JvmField val loading_failed_logged_in_subtitle = R.string.loading_failed_logged_in_subtitle
    @JvmField val tv_feed_title = R.string.tv_feed_title
    /**
     * The annotation on its own line still applies to the property below. The three
     * first_launch_reminder_ entries are ordinary single declarations.
     */
    @JvmField
    val first_launch_reminder_channel = R.string.first_launch_reminder_channel
    @JvmField
    val first_launch_reminder_title = R.string.first_launch_reminder_title
    @JvmField
    val first_launch_reminder_text = R.string.first_launch_reminder_text
    @JvmField val topic_picker_load_error = R.string.topic_picker_load_error
    /**
     * topic_picker_select_count and topic_picker_select_more_count are plain string ids, not an
     * Android plurals resource. Any number is supplied by whoever formats them.
     */
    @JvmField val topic_picker_select_count = R.string.topic_picker_select_count
    @JvmField val topic_picker_select_more_count = R.string.topic_picker_select_more_count
    @JvmField val continue_button = R.string.continue_button
    @JvmField val pull_to_refresh_not_over_flip = R.string.pull_to_refresh_not_over_flip
    @JvmField val pull_to_refresh_over_flip = R.string.pull_to_refresh_over_flip
    @JvmField val share = R.string.share
    @JvmField val share_link = R.string.share_link
    @JvmField val comments = R.string.comments
    @JvmField val add_button = R.string.add_button
    @JvmField val cancel_button = R.string.cancel_button
    @JvmField val favorites_full_alert_message = R.string.favorites_full_alert_message
    @JvmField val favorites_full_alert_title = R.string.favorites_full_alert_title
    @JvmField val local_prompt_add_to_home_description = R.string.local_prompt_add_to_home_description
    @JvmField val local_prompt_add_to_home_title = R.string.local_prompt_add_to_home_title
    /**
     * Each _multiple and _single pair is two R.string ids rather than one R.plurals entry. The
     * choice between them is made outside this object.
     */
    @JvmField val local_prompt_added_to_home_multiple = R.string.local_prompt_added_to_home_multiple
    @JvmField val local_prompt_added_to_home_single = R.string.local_prompt_added_to_home_single
    @JvmField val local_prompt_fallback_message = R.string.local_prompt_fallback_message
    @JvmField val local_prompt_fallback_title = R.string.local_prompt_fallback_title
    @JvmField val local_prompt_follow_button = R.string.local_prompt_follow_button
    @JvmField val local_prompt_followed_multiple = R.string.local_prompt_followed_multiple
    @JvmField val local_prompt_followed_single = R.string.local_prompt_followed_single
    @JvmField val local_prompt_message = R.string.local_prompt_message
    @JvmField val local_prompt_message_existing = R.string.local_prompt_message_existing
    @JvmField val local_prompt_no_new_topics_message = R.string.local_prompt_no_new_topics_message
    @JvmField val local_prompt_no_new_topics_title = R.string.local_prompt_no_new_topics_title
    @JvmField val local_prompt_no_results_message = R.string.local_prompt_no_results_message
    @JvmField val local_prompt_no_results_title = R.string.local_prompt_no_results_title
    @JvmField val local_prompt_success_button = R.string.local_prompt_success_button
    @JvmField val local_prompt_success_message = R.string.local_prompt_success_message
    @JvmField val local_prompt_title = R.string.local_prompt_title
    @JvmField val location_error_button = R.string.location_error_button
    @JvmField val location_error_message = R.string.location_error_message
    @JvmField val location_error_title = R.string.location_error_title
    @JvmField val location_reprompt_cancel_button = R.string.location_reprompt_cancel_button
    @JvmField val location_reprompt_message = R.string.location_reprompt_message
    @JvmField val location_reprompt_retry_button = R.string.location_reprompt_retry_button
    @JvmField val location_reprompt_title = R.string.location_reprompt_title
    @JvmField val location_soft_prompt_button = R.string.location_soft_prompt_button
    @JvmField val location_soft_prompt_message = R.string.location_soft_prompt_message
    @JvmField val location_soft_prompt_title = R.string.location_soft_prompt_title
    /**
     * follow, follow_plus and unfollow are three independent ids. Nothing here links them.
     */
    @JvmField val follow = R.string.follow
    @JvmField val follow_plus = R.string.follow_plus
    @JvmField val unfollow = R.string.unfollow
    @JvmField val add_to_home = R.string.add_to_home
    @JvmField val not_now = R.string.not_now
    @JvmField val added_to_home = R.string.added_to_home
    @JvmField val personalize_default_text = R.string.personalize_default_text
    @JvmField val personalize_selected_text = R.string.personalize_selected_text
    @JvmField val unfollow_confirmation_title = R.string.unfollow_confirmation_title
    @JvmField val unfollow_confirmation_message = R.string.unfollow_confirmation_message
    /**
     * cancel and cancel_button are separate resources with separate ids, even though the names are
     * close. Switching a caller from one to the other changes which text it shows.
     */
    @JvmField val cancel = R.string.cancel
    @JvmField val unfollowed_message = R.string.unfollowed_message
    @JvmField val login_required_title = R.string.login_required_title
    @JvmField val login_required_message = R.string.login_required_message
    @JvmField val log_in = R.string.log_in
    @JvmField val minimum_sections_message = R.string.minimum_sections_message
    @JvmField val followed_section_message = R.string.followed_section_message
    @JvmField val search_hint = R.string.search_hint
    @JvmField val search_no_results = R.string.search_no_results

    /**
     * The fields after the blank line are grouped only in the source. They are read the same way
     * as those above.
     */
    @JvmField val ok_button = R.string.ok_button
    @JvmField val done_button = R.string.done_button
    @JvmField val set_button = R.string.set_button
    @JvmField val save_button = R.string.save_button
    @JvmField val clear_button = R.string.clear_button
    @JvmField val error_title = R.string.error_title
    @JvmField val first_launch_failed_message = R.string.first_launch_failed_message
    @JvmField val contact_support_button = R.string.contact_support_button
    @JvmField val no_network_message = R.string.no_network_message
    @JvmField val loading_message = R.string.loading_message
    @JvmField val explore_all_tab = R.string.explore_all_tab
    @JvmField val home_menu_explore = R.string.home_menu_explore
    @JvmField val home_menu_search = R.string.home_menu_search

    // Settings screens

















































































































    @JvmField val settings_title = R.string.settings_title
    /**
     * The settings_ run is one entry per line. Field order has no effect on what any id resolves
     * to.
     */
    @JvmField val settings_account = R.string.settings_account
    @JvmField val settings_update_account = R.string.settings_update_account
    @JvmField val settings_log_in = R.string.settings_log_in
    @JvmField val settings_log_in_summary = R.string.settings_log_in_summary
    @JvmField val settings_sign_up = R.string.settings_sign_up
    @JvmField val settings_sign_up_summary = R.string.settings_sign_up_summary
    @JvmField val settings_reset_data = R.string.settings_reset_data
    @JvmField val settings_reset_data_dialog_title = R.string.settings_reset_data_dialog_title
    @JvmField val settings_reset_data_dialog_message = R.string.settings_reset_data_dialog_message
    @JvmField val settings_reset_data_confirm = R.string.settings_reset_data_confirm
    @JvmField val settings_notifications = R.string.settings_notifications
    @JvmField val settings_content_preferences = R.string.settings_content_preferences
    @JvmField val settings_privacy_manager_ccpa = R.string.settings_privacy_manager_ccpa
    @JvmField val settings_privacy_manager_gdpr = R.string.settings_privacy_manager_gdpr
    @JvmField val settings_data_usage_category = R.string.settings_data_usage_category
    @JvmField val settings_reduce_data_usage = R.string.settings_reduce_data_usage
    @JvmField val settings_content_cache = R.string.settings_content_cache
    @JvmField val settings_display_category = R.string.settings_display_category
    @JvmField val settings_display_mode = R.string.settings_display_mode
    @JvmField val settings_display_theme = R.string.settings_display_theme
    @JvmField val settings_fullscreen = R.string.settings_fullscreen
    @JvmField val settings_social_category = R.string.settings_social_category
    @JvmField val settings_muted_authors = R.string.settings_muted_authors
    /**
     * settings_muted_authors_none is a separate id from the two format strings below, so the zero
     * case is its own resource.
     */
    @JvmField val settings_muted_authors_none = R.string.settings_muted_authors_none
    /**
     * The singular and plural formats are two R.string ids, not an R.plurals entry. The count
     * decides between them only in the calling code, for example one field for 1 and the other for
     * 2 or more.
     */
    @JvmField val settings_muted_authors_singular_format = R.string.settings_muted_authors_singular_format
    @JvmField val settings_muted_authors_plural_format = R.string.settings_muted_authors_plural_format
    @JvmField val settings_blocked_users = R.string.settings_blocked_users
    @JvmField val settings_location = R.string.settings_location
    @JvmField val settings_content_guide = R.string.settings_content_guide
    @JvmField val settings_content_guide_none = R.string.settings_content_guide_none
    @JvmField val settings_about_category = R.string.settings_about_category
    @JvmField val settings_help = R.string.settings_help
    @JvmField val settings_about = R.string.settings_about
    @JvmField val settings_version_label = R.string.settings_version_label
    @JvmField val settings_privacy_policy = R.string.settings_privacy_policy
    @JvmField val settings_internal_tools = R.string.settings_internal_tools
    @JvmField val settings_video_playback = R.string.settings_video_playback
    /**
     * The three settings_video_playback_ choices each have their own id. Storing one of these ids
     * identifies a label, not a setting value.
     */
    @JvmField val settings_video_playback_always = R.string.settings_video_playback_always
    @JvmField val settings_video_playback_wifi_only = R.string.settings_video_playback_wifi_only
    @JvmField val settings_video_playback_never = R.string.settings_video_playback_never
    @JvmField val settings_cache_size = R.string.settings_cache_size
    /**
     * settings_cache_size_format is the format string. It sits next to settings_cache_size, which
     * has its own id, and the caller supplies any argument.
     */
    @JvmField val settings_cache_size_format = R.string.settings_cache_size_format
    @JvmField val settings_cache_location = R.string.settings_cache_location
    @JvmField val settings_cache_location_internal = R.string.settings_cache_location_internal
    @JvmField val settings_cache_location_external = R.string.settings_cache_location_external
    @JvmField val mute_unmute_button = R.string.mute_unmute_button
    @JvmField val mute_mute_button = R.string.mute_mute_button
    @JvmField val mute_empty = R.string.mute_empty
    /**
     * The empty lines above do not start a new object. The fields below still belong to
     * StringResources.
     */
    @JvmField val about_text = R.string.about_text
    @JvmField val social_card_tracker_on = R.string.social_card_tracker_on
    @JvmField val social_card_tracker_off = R.string.social_card_tracker_off
    @JvmField val internal_tools_wait = R.string.internal_tools_wait
    @JvmField val edu_hints_reset = R.string.edu_hints_reset
    @JvmField val edu_hints_reset_done = R.string.edu_hints_reset_done
    @JvmField val ads_use_alternate_key = R.string.ads_use_alternate_key
    @JvmField val experiments_none = R.string.experiments_none
    @JvmField val locale_picker_system = R.string.locale_picker_system


    /**
     * item_removed_from_magazine and remove_item_from_magazine_failed are independent ids for the
     * outcome strings. Nothing here picks one.
     */
    @JvmField val item_removed_from_magazine = R.string.item_removed_from_magazine
    @JvmField val remove_item_from_magazine_failed = R.string.remove_item_from_magazine_failed
    @JvmField val just_now = R.string.just_now
    /**
     * The field name differs from the resource here: _1_minute_ago reads R.string.one_minute_ago.
     * Renaming the resource requires editing this line, not the field, and callers keep the
     * underscore form.
     */
    @JvmField val _1_minute_ago = R.string.one_minute_ago
    @JvmField val minutes_ago = R.string.minutes_ago
    /**
     * Same pattern: _1_hour_ago reads R.string.one_hour_ago.
     */
    @JvmField val _1_hour_ago = R.string.one_hour_ago
    @JvmField val hours_ago = R.string.hours_ago
    @JvmField val yesterday = R.string.yesterday
    /**
     * The field days_ago reads R.string.days_ago_long. The field name drops the _long suffix.
     */
    @JvmField val days_ago = R.string.days_ago_long
    /**
     * The short variants reverse the word order. minutes_ago_short reads
     * R.string.short_minutes_ago, and the next two lines do the same for hours and days.
     */
    @JvmField val minutes_ago_short = R.string.short_minutes_ago
    @JvmField val hours_ago_short = R.string.short_hours_ago
    @JvmField val days_ago_short = R.string.short_days_ago
    /**
     * by_author, by_two_authors, by_author_and_one_other and by_author_and_others are four
     * separate ids. Choosing one by author count happens outside this object.
     */
    @JvmField val by_author = R.string.by_author
    @JvmField val by_two_authors = R.string.by_two_authors
    @JvmField val by_author_and_one_other = R.string.by_author_and_one_other
    @JvmField val by_author_and_others = R.string.by_author_and_others

    /**
     * The report_issue_ entries are independent ids. Their order says nothing about when each
     * string is shown.
     */
    @JvmField val report_issue_required_field = R.string.report_issue_required_field
    @JvmField val report_issue_discard_title = R.string.report_issue_discard_title
    @JvmField val report_issue_discard_message = R.string.report_issue_discard_message
    @JvmField val report_issue_discard = R.string.report_issue_discard
    @JvmField val report_issue_discard_cancel = R.string.report_issue_discard_cancel
    @JvmField val report_issue_submitting = R.string.report_issue_submitting
    @JvmField val report_issue_success_dismiss = R.string.report_issue_success_dismiss
    @JvmField val report_issue_failed = R.string.report_issue_failed
    @JvmField val report_issue_failed_dismiss = R.string.report_issue_failed_dismiss
    /**
     * refresh is also declared in ql.StringResources, which imports res.R. Both fields therefore
     * hold the id of res.R.string.refresh.
     */
    @JvmField val refresh = R.string.refresh
    @JvmField val remove_from_home = R.string.remove_from_home
    /**
     * The comment_count_ and like_count_ pairs are R.string ids, not R.plurals. A caller picks
     * singular or plural by count and formats the number itself.
     */
    @JvmField val comment_count_singular = R.string.comment_count_singular
    @JvmField val comment_count_plural = R.string.comment_count_plural
    @JvmField val like_count_singular = R.string.like_count_singular
    @JvmField val like_count_plural = R.string.like_count_plural
    @JvmField val inline_activity_separator = R.string.inline_activity_separator
    /**
     * write_comment_on_service_format and write_a_comment are separate ids. One is a format
     * string, so any argument is supplied at the lookup.
     */
    @JvmField val write_comment_on_service_format = R.string.write_comment_on_service_format
    @JvmField val write_a_comment = R.string.write_a_comment
    @JvmField val item_hidden = R.string.item_hidden
    /**
     * New entries go above the closing brace. Each must match an existing R.string member, or the
     * object fails to compile.
     */
    @JvmField val undo = R.string.undo
}
