/*
 * Maps view ids from res.R to static fields, so Kotlin code in package ql reads Id.toolbar and
 * Java reads the same static field. Fields come in runs that share a name prefix, with blank lines
 * only for grouping. An id only identifies a view. A findViewById call with one of these returns
 * null in any hierarchy that does not declare that id, so keeping the field does not guarantee
 * that a layout still contains the view.
 */
package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object Id {
    /**
     * Android view ids are one value per name across the app. Any layout that declares a view as
     * action_dialog_title produces this same number.
     */
    @JvmField val action_dialog_title = R.id.action_dialog_title
    @JvmField val action_dialog_description = R.id.action_dialog_description
    @JvmField val action_dialog_button_primary = R.id.action_dialog_button_primary
    @JvmField val action_dialog_button_secondary = R.id.action_dialog_button_secondary
    @JvmField val player_feed_header_title = R.id.player_feed_header_title
    @JvmField val blocked_users_list = R.id.blocked_users_list
    @JvmField val mute_list_empty_root = R.id.mute_list_empty_root
    @JvmField val mute_list_empty_title = R.id.mute_list_empty_title
    @JvmField val mute_list_empty_message = R.id.mute_list_empty_message
    @JvmField val mute_list_empty_more_button = R.id.mute_list_empty_more_button
    @JvmField val mute_list_item_name = R.id.mute_list_item_name
    @JvmField val mute_list_item_mute = R.id.mute_list_item_mute
    @JvmField val update_account_name = R.id.update_account_name
    @JvmField val update_account_username = R.id.update_account_username
    @JvmField val update_account_bio = R.id.update_account_bio
    @JvmField val update_account_name_input = R.id.update_account_name_input
    @JvmField val update_account_username_input = R.id.update_account_username_input
    @JvmField val update_account_bio_input = R.id.update_account_bio_input
    /**
     * Container and switch are two separate ids. A click or visibility change on one has no effect
     * on the other unless the calling code links them.
     */
    @JvmField val update_account_private_container = R.id.update_account_private_container
    @JvmField val update_account_private_switch = R.id.update_account_private_switch
    @JvmField val update_account_action_bar_button = R.id.update_account_action_bar_button
    @JvmField val update_account_avatar_subtitle = R.id.update_account_avatar_subtitle
    @JvmField val update_account_avatar = R.id.update_account_avatar
    @JvmField val update_account_help = R.id.update_account_help
    @JvmField val action_list_item_title = R.id.action_list_item_title
    @JvmField val action_list_item_description = R.id.action_list_item_description
    @JvmField val action_list_item_icon = R.id.action_list_item_icon
    @JvmField val action_list_item_selected_icon = R.id.action_list_item_selected_icon
    @JvmField val local_tv_content = R.id.local_tv_content
    @JvmField val local_tv_loading = R.id.local_tv_loading
    @JvmField val local_tv_spinner = R.id.local_tv_spinner
    @JvmField val local_tv_location_selector = R.id.local_tv_location_selector
    @JvmField val local_tv_back_button = R.id.local_tv_back_button
    @JvmField val local_tv_follow_button = R.id.local_tv_follow_button
    @JvmField val invite_card_cover = R.id.invite_card_cover
    @JvmField val invite_card_background = R.id.invite_card_background
    @JvmField val invite_card_title = R.id.invite_card_title
    @JvmField val invite_card_avatar = R.id.invite_card_avatar
    @JvmField val invite_card_author = R.id.invite_card_author
    /**
     * A generic name such as toolbar is one id for the whole app. Every layout declaring a view
     * with that id shares this value, and a lookup returns whichever match the searched hierarchy
     * holds first.
     */
    @JvmField val toolbar = R.id.toolbar
    @JvmField val flipboard_content = R.id.flipboard_content
    @JvmField val explore_tab_list_view = R.id.explore_tab_list_view
    @JvmField val mraid_view = R.id.mraid_view
    /**
     * The story_tile_ run lists the ids of a single tile's views. Tiles are repeated, so each
     * lookup must be done on one tile's own view rather than on a shared parent.
     */
    @JvmField val story_tile_paywall_indicator = R.id.story_tile_paywall_indicator
    @JvmField val story_tile_title = R.id.story_tile_title
    @JvmField val story_tile_excerpt = R.id.story_tile_excerpt
    @JvmField val story_tile_image = R.id.story_tile_image
    @JvmField val story_tile_video = R.id.story_tile_video
    @JvmField val story_tile_video_icon = R.id.story_tile_video_icon
    @JvmField val story_tile_playback_duration = R.id.story_tile_playback_duration
    @JvmField val story_tile_attribution = R.id.story_tile_attribution
    @JvmField val storyboard_cover_item_image = R.id.storyboard_cover_item_image
    @JvmField val storyboard_carousel_cover_item_title = R.id.storyboard_carousel_cover_item_title
    @JvmField val storyboard_carousel_cover_curated_by_text = R.id.storyboard_carousel_cover_curated_by_text
    @JvmField val storyboard_carousel_cover_publisher_name = R.id.storyboard_carousel_cover_publisher_name
    @JvmField val storyboard_item_action_bar_overflow = R.id.storyboard_item_action_bar_overflow
    @JvmField val storyboard_item_header_detail_container = R.id.storyboard_item_header_detail_container
    /**
     * To add an entry, the id must first be declared in a resource. Otherwise R.id has no member
     * of that name and the object fails to compile.
     */
    @JvmField val franchise_carousel_item_type = R.id.franchise_carousel_item_type
}
