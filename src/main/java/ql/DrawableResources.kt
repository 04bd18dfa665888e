package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object DrawableResources {
    @JvmField val topic_tag_background = R.drawable.topic_tag_background
    @JvmField val ic_more_vertical = R.drawable.ic_more_vertical
    @JvmField val tile_rounded_background = R.drawable.tile_rounded_background
    @JvmField val flip_config_primary_icon = R.drawable.flip_config_primary_icon
    @JvmField val flip_config_secondary_icon = R.drawable.flip_config_secondary_icon
    @JvmField val ic_ad_options = R.drawable.ic_ad_options
    @JvmField val ic_verified_badge = R.drawable.ic_verified_badge
}
