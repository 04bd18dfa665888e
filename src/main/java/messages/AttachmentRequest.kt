package messages

/** A request to open an attachment; a downloadable one is saved to the device first. */
class AttachmentRequest(url: String, contentType: String, isSecure: Boolean, private val downloadable: Boolean) :
    Attachment(url, contentType, isSecure) {
    fun isDownloadable(): Boolean = downloadable
}
