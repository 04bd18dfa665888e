package resources

/** Resource ids by name (each field is the R value of the same name). */
object Layout {
    @JvmField val suggested_header_item = R.layout.suggested_header_item
    @JvmField val suggested_item = R.layout.suggested_item
    @JvmField val typeahead_item = R.layout.typeahead_item

    // Settings screens
    @JvmField val dialog_input = R.layout.dialog_input
}
