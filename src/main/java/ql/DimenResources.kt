/*
 * Maps dimension names to their ids as static fields for Kotlin and Java callers. This file has no
 * import, unlike its siblings. R therefore resolves to the class of that name visible in package
 * ql, not to res.R.
 */
package ql

/** Resource ids by name (each field is the R value of the same name). */
object DimenResources {
    /**
     * Each value is an id, not a size. Turning it into pixels takes a Resources lookup at the
     * point of use.
     */
    @JvmField val flip_config_dimension = R.dimen.flip_config_dimension
    @JvmField val avatar_border_thickness = R.dimen.avatar_border_thickness
    @JvmField val template_preview_spacing = R.dimen.template_preview_spacing
    @JvmField val template_item_padding = R.dimen.template_item_padding
    @JvmField val item_space_overflow = R.dimen.item_space_overflow
    @JvmField val ad_options_padding = R.dimen.ad_options_padding
    @JvmField val tile_margin = R.dimen.tile_margin
    @JvmField val tile_title_text_size = R.dimen.tile_title_text_size
    @JvmField val tile_title_text_size_large = R.dimen.tile_title_text_size_large
    @JvmField val paywall_indicator_text_size = R.dimen.paywall_indicator_text_size
    @JvmField val paywall_indicator_text_size_small = R.dimen.paywall_indicator_text_size_small
}
