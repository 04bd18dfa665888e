package res

/** The app's dimen by name (each field is the R value of the same name). */
object DimenResources {
    @JvmField val floaterElevation = R.dimen.floaterElevation
    @JvmField val notification_badge_stroke_width = R.dimen.notification_badge_stroke_width
    @JvmField val section_content_guide_header_padding = R.dimen.section_content_guide_header_padding
    @JvmField val busy_view_size = R.dimen.busy_view_size
}
