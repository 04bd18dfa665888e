package res

/** The app's color by name (each field is the R value of the same name). */
object ColorResources {
    @JvmField val busy_view_color = R.color.busy_view_color
}
