package resources

/** Resource ids by name (each field is the R value of the same name). */
object Id {
    @JvmField val suggested_header_title_text = R.id.suggested_header_title_text
    @JvmField val suggested_header_clear_text = R.id.suggested_header_clear_text
    @JvmField val suggested_item_text_view = R.id.suggested_item_text_view
    @JvmField val typeahead_item_text = R.id.typeahead_item_text
    @JvmField val typeahead_item_image = R.id.typeahead_item_image

    // Settings screens
    @JvmField val input_text = R.id.input_text
}
