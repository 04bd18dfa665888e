package res

/** The app's layout by name (each field is the R value of the same name). */
object Layout {
    @JvmField val text_input_dialog = R.layout.text_input_dialog
}
