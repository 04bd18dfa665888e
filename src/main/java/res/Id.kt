/*
 * Maps view ids to static fields for Kotlin and Java callers. In package res, R is this package's
 * own class, so no import is needed. The simple name Id is shared with ql.Id, and both objects
 * read res.R. A file using both must qualify one, for example res.Id.toolbar_like names against
 * ql.Id.toolbar, or alias an import.
 */
package res

/** The app's id by name (each field is the R value of the same name). */
object Id {
    /**
     * The three home_carousel_ ids are separate values. A screen that shows the empty view instead
     * of the pager has to look up each one itself.
     */
    @JvmField val home_carousel_pager = R.id.home_carousel_pager
    @JvmField val home_carousel_titles = R.id.home_carousel_titles
    @JvmField val home_carousel_empty = R.id.home_carousel_empty
    @JvmField val board_item_image = R.id.board_item_image
    @JvmField val board_item_title = R.id.board_item_title
    @JvmField val board_item_title_icon = R.id.board_item_title_icon
    @JvmField val board_item_personalize_button = R.id.board_item_personalize_button
    @JvmField val board_item_remove_button = R.id.board_item_remove_button
    @JvmField val board_item_reorder_handle = R.id.board_item_reorder_handle
    @JvmField val loading_failed_title = R.id.loading_failed_title
    @JvmField val loading_failed_subtitle = R.id.loading_failed_subtitle
    @JvmField val loading_failed_action_button = R.id.loading_failed_action_button
    /**
     * The annotation on its own line still applies to the property below. It is a single
     * declaration, like the one-line entries.
     */
    @JvmField
    val cover_continue_button = R.id.cover_continue_button
    @JvmField val topic_picker_login_button = R.id.topic_picker_login_button
    @JvmField val topic_picker_continue_button = R.id.topic_picker_continue_button
    @JvmField val legacy_login_log_in_legal_info_text_view = R.id.legacy_login_log_in_legal_info_text_view
    @JvmField val topic_picker_error_state_view = R.id.topic_picker_error_state_view
    @JvmField val topic_picker_recycler_view = R.id.topic_picker_recycler_view
    /**
     * View ids are app-wide. Two layouts that both declare pull_to_refresh_arrow share this value,
     * so a lookup searches only the hierarchy it is called on.
     */
    @JvmField val pull_to_refresh_arrow = R.id.pull_to_refresh_arrow
    @JvmField val pull_to_refresh_text = R.id.pull_to_refresh_text
    @JvmField val list_header_title = R.id.list_header_title
    @JvmField val list_header_action = R.id.list_header_action
    /**
     * The list_item_ ids sit alongside the list_item layout in res.Layout, but only by name.
     * Nothing in this object ties an id to the layout that declares it.
     */
    @JvmField val list_item_icon = R.id.list_item_icon
    @JvmField val list_item_icon_badge = R.id.list_item_icon_badge
    @JvmField val list_item_title = R.id.list_item_title
    @JvmField val list_item_description = R.id.list_item_description
    @JvmField val list_item_action = R.id.list_item_action
    @JvmField val story_title = R.id.story_title
    @JvmField val story_publisher = R.id.story_publisher
    @JvmField val similar_story = R.id.similar_story
    /**
     * The section_content_guide_header_ run names the views of one header. Each id matches
     * whatever view carries it in the inflated tree.
     */
    @JvmField val section_content_guide_header_options = R.id.section_content_guide_header_options
    @JvmField val section_content_guide_header_follow = R.id.section_content_guide_header_follow
    @JvmField val section_content_guide_header_section_avatar = R.id.section_content_guide_header_section_avatar
    @JvmField val section_content_guide_header_title = R.id.section_content_guide_header_title
    @JvmField val section_content_guide_header_author_row = R.id.section_content_guide_header_author_row
    @JvmField val section_content_guide_header_author_avatar = R.id.section_content_guide_header_author_avatar
    @JvmField val section_content_guide_header_author_name = R.id.section_content_guide_header_author_name
    @JvmField val section_content_guide_header_description = R.id.section_content_guide_header_description
    /**
     * follow_button, following_button and following_button_flipper are three independent ids.
     * Nothing here ties them to one another.
     */
    @JvmField val follow_button = R.id.follow_button
    @JvmField val following_button = R.id.following_button
    @JvmField val following_button_flipper = R.id.following_button_flipper

    /**
     * The ids after the blank line follow the same rule. The gap only groups them in the source.
     */
    @JvmField val text_input = R.id.text_input
    @JvmField val image_request_emitter = R.id.image_request_emitter
    @JvmField val image_download_progress = R.id.image_download_progress
    /**
     * Input layouts and the text views inside them have their own ids, so
     * reporter_text_input_layout and reporter_auto_complete_text_view resolve to different views.
     */
    @JvmField val reporter_text_input_layout = R.id.reporter_text_input_layout
    @JvmField val reporter_auto_complete_text_view = R.id.reporter_auto_complete_text_view
    @JvmField val reporter_chip_group = R.id.reporter_chip_group
    @JvmField val area_text_input_layout = R.id.area_text_input_layout
    @JvmField val area_auto_complete_text_view = R.id.area_auto_complete_text_view
    @JvmField val issue_type_auto_complete_text_view = R.id.issue_type_auto_complete_text_view
    @JvmField val summary_text_input_layout = R.id.summary_text_input_layout
    @JvmField val summary_text_view = R.id.summary_text_view
    @JvmField val description_text_input_layout = R.id.description_text_input_layout
    @JvmField val description_text_view = R.id.description_text_view
    @JvmField val screenshot_image_view = R.id.screenshot_image_view
    @JvmField val back_button = R.id.back_button
    @JvmField val send_button = R.id.send_button
    @JvmField val thumbnail = R.id.thumbnail
    @JvmField val overflow_button = R.id.overflow_button
    /**
     * The item_action_bar_ ids share a prefix with the item_action_bar and feed_item_action_bar
     * layouts in res.Layout. Only names link them, and lookups succeed only where a layout
     * declares these ids.
     */
    @JvmField val item_action_bar_flip_button = R.id.item_action_bar_flip_button
    @JvmField val item_action_bar_share_button = R.id.item_action_bar_share_button
    @JvmField val item_action_bar_like_button = R.id.item_action_bar_like_button
    @JvmField val item_action_bar_more_button = R.id.item_action_bar_more_button
    @JvmField val item_action_bar_social_text = R.id.item_action_bar_social_text
    @JvmField val item_action_bar_attribution = R.id.item_action_bar_attribution
    @JvmField val item_action_bar_caption = R.id.item_action_bar_caption
    /**
     * To add an id, declare it in a resource first. R.id needs a member of that name or the object
     * fails to compile.
     */
    @JvmField val item_action_bar_comment_box_decoration = R.id.item_action_bar_comment_box_decoration
}
