package res

/** The app's string by name (each field is the R value of the same name). */
object StringResources {
    @JvmField val section_feed_loading = R.string.section_feed_loading
    @JvmField val section_feed_failed = R.string.section_feed_failed
    @JvmField val section_feed_empty = R.string.section_feed_empty
    @JvmField val home_no_sections = R.string.home_no_sections
    @JvmField val toc_section_count = R.string.toc_section_count
    @JvmField val loading_failed_logged_out_title = R.string.loading_failed_logged_out_title
    @JvmField val loading_failed_logged_out_subtitle = R.string.loading_failed_logged_out_subtitle
    @JvmField val loading_failed_logged_in_title = R.string.loading_failed_logged_in_title
    @JvmField val loading_failed_logged_in_subtitle = R.string.loading_failed_logged_in_subtitle
    @JvmField val tv_feed_title = R.string.tv_feed_title
    @JvmField
    val first_launch_reminder_channel = R.string.first_launch_reminder_channel
    @JvmField
    val first_launch_reminder_title = R.string.first_launch_reminder_title
    @JvmField
    val first_launch_reminder_text = R.string.first_launch_reminder_text
    @JvmField val topic_picker_load_error = R.string.topic_picker_load_error
    @JvmField val topic_picker_select_count = R.string.topic_picker_select_count
    @JvmField val topic_picker_select_more_count = R.string.topic_picker_select_more_count
    @JvmField val continue_button = R.string.continue_button
    @JvmField val pull_to_refresh_not_over_flip = R.string.pull_to_refresh_not_over_flip
    @JvmField val pull_to_refresh_over_flip = R.string.pull_to_refresh_over_flip
    @JvmField val share = R.string.share
    @JvmField val share_link = R.string.share_link
    @JvmField val comments = R.string.comments
}
