package res

/** The app's layout by name (each field is the R value of the same name). */
object Layout {
    @JvmField val list_header = R.layout.list_header
    @JvmField val list_item = R.layout.list_item
    @JvmField val story_roundup_header = R.layout.story_roundup_header
    @JvmField val story_roundup_item = R.layout.story_roundup_item
    @JvmField val section_content_guide_header = R.layout.section_content_guide_header
}
