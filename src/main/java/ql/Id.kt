package ql

/** Resource ids by name (each field is the R value of the same name). */
object Id {
    @JvmField val action_list_item_title = R.id.action_list_item_title
    @JvmField val action_list_item_description = R.id.action_list_item_description
    @JvmField val action_list_item_icon = R.id.action_list_item_icon
    @JvmField val action_list_item_selected_icon = R.id.action_list_item_selected_icon
}
