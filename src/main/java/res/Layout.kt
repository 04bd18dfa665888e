/*
 * Maps layout names to their ids in res.R as static fields, read by Kotlin as Layout.list_item and
 * by Java as the same static field. The simple name Layout is shared with ql.Layout, and both read
 * res.R, so a file using both must qualify one.
 */
package res

/** The app's layout by name (each field is the R value of the same name). */
object Layout {
    @JvmField val activity_home_carousel = R.layout.activity_home_carousel
    @JvmField val board_item_view = R.layout.board_item_view
    /**
     * The annotation on its own line still applies to cover_layout. It is the same
     * single-declaration form as the other entries.
     */
    @JvmField
    val cover_layout = R.layout.cover_layout
    @JvmField val activity_topic_picker = R.layout.activity_topic_picker
    @JvmField val topic_picker_header = R.layout.topic_picker_header
    @JvmField val list_header = R.layout.list_header
    @JvmField val list_item = R.layout.list_item
    @JvmField val story_roundup_header = R.layout.story_roundup_header
    @JvmField val story_roundup_item = R.layout.story_roundup_item
    @JvmField val section_content_guide_header = R.layout.section_content_guide_header

    /**
     * The entries after the blank line are grouped only in the source. They are the same kind of
     * layout id as those above.
     */
    @JvmField val text_input_dialog = R.layout.text_input_dialog
    @JvmField val activity_report_issue = R.layout.activity_report_issue
    @JvmField val report_issue_dropdown_item = R.layout.report_issue_dropdown_item
    @JvmField val section_carousel_item_controls = R.layout.section_carousel_item_controls
    /**
     * item_action_bar and feed_item_action_bar are two layouts with two ids. Inflating one never
     * brings in the other.
     */
    @JvmField val item_action_bar = R.layout.item_action_bar
    @JvmField val feed_item_action_bar = R.layout.feed_item_action_bar
    @JvmField val pull_to_refresh_page = R.layout.pull_to_refresh_page
    @JvmField val loading_failed = R.layout.loading_failed
}
