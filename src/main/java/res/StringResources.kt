package res

/** The app's string by name (each field is the R value of the same name). */
object StringResources {
    @JvmField val section_feed_loading = R.string.section_feed_loading
    @JvmField val section_feed_failed = R.string.section_feed_failed
    @JvmField val section_feed_empty = R.string.section_feed_empty
    @JvmField val home_no_sections = R.string.home_no_sections
    @JvmField val toc_section_count = R.string.toc_section_count
    @JvmField val loading_failed_logged_out_title = R.string.loading_failed_logged_out_title
    @JvmField val loading_failed_logged_out_subtitle = R.string.loading_failed_logged_out_subtitle
    @JvmField val loading_failed_logged_in_title = R.string.loading_failed_logged_in_title
    @JvmField val loading_failed_logged_in_subtitle = R.string.loading_failed_logged_in_subtitle
    @JvmField val tv_feed_title = R.string.tv_feed_title
}
