/*
 * Maps color names to their ids in res.R, one read-only field per resource, so Kotlin and Java
 * code can reach them through ColorResources. With @JvmField each entry becomes a plain static
 * field, so Java reads ColorResources.brand_red directly, with no getter and no INSTANCE. Each
 * field copies its R value once, when the object is first used.
 */
package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object ColorResources {
    /**
     * Renaming a color resource breaks compilation here rather than at the call sites. Renaming a
     * field here breaks every caller that uses it.
     */
    @JvmField val gray_medium = R.color.gray_medium
    @JvmField val brand_red = R.color.brand_red
    @JvmField val disabled_action_color = R.color.disabled_action_color
    @JvmField val flip_config_color = R.color.flip_config_color
    @JvmField val loading_indicator = R.color.loading_indicator
    @JvmField val pagination_background = R.color.pagination_background

    /**
     * The camelCase spelling is the resource's own name, R.color.headerAttributionColor. The field
     * has to spell it the same way, or R has no such member and the file does not compile.
     */
    @JvmField val headerAttributionColor = R.color.headerAttributionColor
    @JvmField val tint_on_light_background = R.color.tint_on_light_background
    @JvmField val tint_on_dark_background = R.color.tint_on_dark_background
    @JvmField val tile_background = R.color.tile_background
    @JvmField val tile_title_inverted = R.color.tile_title_inverted
    @JvmField val tile_image_foreground = R.color.tile_image_foreground
    @JvmField val tile_video_foreground = R.color.tile_video_foreground
    @JvmField val paywall_indicator_overlay = R.color.paywall_indicator_overlay
}
