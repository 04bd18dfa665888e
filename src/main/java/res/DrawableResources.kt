package res

/** The app's drawable by name (each field is the R value of the same name). */
object DrawableResources {
    @JvmField val ic_share = R.drawable.ic_share
    @JvmField val ic_close = R.drawable.ic_close
    @JvmField val attribution_badge_tweet = R.drawable.attribution_badge_tweet
    @JvmField val avatar_placeholder = R.drawable.avatar_placeholder
    @JvmField val ic_overflow = R.drawable.ic_overflow
    @JvmField val ic_customize = R.drawable.ic_customize
    @JvmField val customize_button_background = R.drawable.customize_button_background
    @JvmField val item_action_bar_background = R.drawable.item_action_bar_background
}
