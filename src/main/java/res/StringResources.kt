package res

/** The app's string by name (each field is the R value of the same name). */
object StringResources {
    @JvmField val pull_to_refresh_not_over_flip = R.string.pull_to_refresh_not_over_flip
    @JvmField val pull_to_refresh_over_flip = R.string.pull_to_refresh_over_flip
    @JvmField val share = R.string.share
    @JvmField val share_link = R.string.share_link
    @JvmField val comments = R.string.comments
}
