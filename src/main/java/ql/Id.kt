package ql

/** Resource ids by name (each field is the R value of the same name). */
object Id {
    @JvmField val action_dialog_title = R.id.action_dialog_title
    @JvmField val action_dialog_description = R.id.action_dialog_description
    @JvmField val action_dialog_button_primary = R.id.action_dialog_button_primary
    @JvmField val action_dialog_button_secondary = R.id.action_dialog_button_secondary
    @JvmField val player_feed_header_title = R.id.player_feed_header_title
}
