package res

/** The app's color by name (each field is the R value of the same name). */
object ColorResources {
    @JvmField val primary_text = R.color.primary_text
    @JvmField val secondary_text = R.color.secondary_text
    @JvmField val disabled_background = R.color.disabled_background
    @JvmField val notification_badge_fill = R.color.notification_badge_fill
    @JvmField val primary = R.color.primary
    @JvmField val secondary = R.color.secondary
    @JvmField val busy_view_color = R.color.busy_view_color
    @JvmField val item_action_bar_text_inverted = R.color.item_action_bar_text_inverted
}
