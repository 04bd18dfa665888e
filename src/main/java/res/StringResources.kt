package res

/** The app's string by name (each field is the R value of the same name). */
object StringResources {
    @JvmField val ok_button = R.string.ok_button
    @JvmField val cancel_button = R.string.cancel_button
    @JvmField val add_button = R.string.add_button
    @JvmField val done_button = R.string.done_button
    @JvmField val set_button = R.string.set_button
    @JvmField val save_button = R.string.save_button
    @JvmField val clear_button = R.string.clear_button
}
