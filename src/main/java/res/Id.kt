package res

/** The app's id by name (each field is the R value of the same name). */
object Id {
    @JvmField
    val cover_continue_button = R.id.cover_continue_button
    @JvmField val topic_picker_login_button = R.id.topic_picker_login_button
    @JvmField val topic_picker_continue_button = R.id.topic_picker_continue_button
    @JvmField val legacy_login_log_in_legal_info_text_view = R.id.legacy_login_log_in_legal_info_text_view
    @JvmField val topic_picker_error_state_view = R.id.topic_picker_error_state_view
    @JvmField val topic_picker_recycler_view = R.id.topic_picker_recycler_view
}
