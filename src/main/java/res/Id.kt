package res

/** The app's id by name (each field is the R value of the same name). */
object Id {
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
}
