package res

/** The app's id by name (each field is the R value of the same name). */
object Id {
    @JvmField
    val cover_continue_button = R.id.cover_continue_button
}
