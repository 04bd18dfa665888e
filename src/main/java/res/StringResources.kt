package res

/** The app's string by name (each field is the R value of the same name). */
object StringResources {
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
