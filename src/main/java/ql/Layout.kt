/*
 * Maps layout names to their ids in res.R as static fields for Kotlin and Java. Each value names a
 * layout file to inflate and is copied once, when the object is first used.
 */
package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object Layout {
    @JvmField val action_dialog_content = R.layout.action_dialog_content
    @JvmField val player_feed_header = R.layout.player_feed_header
    @JvmField val player_feed_no_more_videos = R.layout.player_feed_no_more_videos
    @JvmField val topic_tag = R.layout.topic_tag
    @JvmField val activity_manage_blocked_users = R.layout.activity_manage_blocked_users
    @JvmField val mute_list_row = R.layout.mute_list_row
    @JvmField val activity_update_account = R.layout.activity_update_account
    @JvmField val action_list_item = R.layout.action_list_item
    @JvmField val activity_flipboard_local_tv = R.layout.activity_flipboard_local_tv
    @JvmField val local_tv_spinner_item = R.layout.local_tv_spinner_item
    @JvmField val invite_card = R.layout.invite_card
    /**
     * activity_generic and activity_generic_toolbar are separate layouts with separate ids.
     * Choosing between them is left to the code that inflates one.
     */
    @JvmField val activity_generic = R.layout.activity_generic
    @JvmField val activity_generic_toolbar = R.layout.activity_generic_toolbar
    @JvmField val item_mraid_ad = R.layout.item_mraid_ad
    @JvmField val story_tile = R.layout.story_tile
    /**
     * A field can only be removed once no caller still references it, because Java and Kotlin
     * callers read these fields by name.
     */
    @JvmField val storyboard_cover_item = R.layout.storyboard_cover_item
}
