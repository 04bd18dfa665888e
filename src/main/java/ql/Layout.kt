package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object Layout {
    @JvmField val topic_tag = R.layout.topic_tag
    @JvmField val activity_manage_blocked_users = R.layout.activity_manage_blocked_users
    @JvmField val mute_list_row = R.layout.mute_list_row
    @JvmField val activity_update_account = R.layout.activity_update_account
}
