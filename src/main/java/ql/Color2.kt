package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object Color2 {
    @JvmField val icon_tint = R.color.icon_tint
    @JvmField val enabled_action_color = R.attr.enabled_action_color
    @JvmField val tile_title_color = R.attr.tile_title_color
    @JvmField val accent = R.color.accent
}
