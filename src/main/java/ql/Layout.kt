package ql

/** Resource ids by name (each field is the R value of the same name). */
object Layout {
    @JvmField val action_list_item = R.layout.action_list_item
}
