package res

/** The app's id by name (each field is the R value of the same name). */
object Id {
    @JvmField val text_input = R.id.text_input
    @JvmField val image_request_emitter = R.id.image_request_emitter
    @JvmField val image_download_progress = R.id.image_download_progress
}
