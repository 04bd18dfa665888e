package ql

/** Resource ids by name (each field is the R value of the same name). */
object Layout {
    @JvmField val action_dialog_content = R.layout.action_dialog_content
    @JvmField val player_feed_header = R.layout.player_feed_header
    @JvmField val player_feed_no_more_videos = R.layout.player_feed_no_more_videos
}
