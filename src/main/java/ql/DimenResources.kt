package ql

/** Resource ids by name (each field is the R value of the same name). */
object DimenResources {
    @JvmField val flip_config_dimension = R.dimen.flip_config_dimension
    @JvmField val avatar_border_thickness = R.dimen.avatar_border_thickness
    @JvmField val template_preview_spacing = R.dimen.template_preview_spacing
    @JvmField val template_item_padding = R.dimen.template_item_padding
    @JvmField val item_space_overflow = R.dimen.item_space_overflow
    @JvmField val ad_options_padding = R.dimen.ad_options_padding
}
