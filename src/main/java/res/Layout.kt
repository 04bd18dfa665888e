package res

/** The app's layout by name (each field is the R value of the same name). */
object Layout {
    @JvmField
    val cover_layout = R.layout.cover_layout
    @JvmField val activity_topic_picker = R.layout.activity_topic_picker
    @JvmField val topic_picker_header = R.layout.topic_picker_header
}
