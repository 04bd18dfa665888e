package messages

/** An attachment the user picked from a message to open; it may need storage to be written. */
class AttachmentItem(url: String, contentType: String, isSecure: Boolean) : Attachment(url, contentType, isSecure)
