package res

/** The app's layout by name (each field is the R value of the same name). */
object Layout {
    @JvmField
    val cover_layout = R.layout.cover_layout
}
