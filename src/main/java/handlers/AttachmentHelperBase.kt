package handlers

import app.chat.FaqSuggestionMessage
import attachments.AttachmentListener
import messages.AttachmentItem
import messages.AttachmentRequest

/**
 * Turns the user's taps on what a message carries into calls of its [listener]: a suggested FAQ
 * (identified by its URL, shown in [language]) or an attachment.
 */
abstract class AttachmentHelperBase(protected val listener: AttachmentListener) {

    /** The language FAQs are shown in. */
    protected abstract val language: String

    /** The user tapped [faq] of [message]. */
    fun onFaqClicked(message: FaqSuggestionMessage, faq: FaqSuggestionMessage.FaqItem) {
        listener.onAttachmentClicked(message, faq.url, language)
    }

    /** The user tapped the attachment at [url]: open it, or save it first when [download]. */
    fun onAttachmentClicked(url: String, contentType: String, download: Boolean) {
        val secure = url.startsWith("https:")
        if (download) listener.onAttachmentRequested(AttachmentRequest(url, contentType, secure, true))
        else listener.onAttachmentPicked(AttachmentItem(url, contentType, secure))
    }
}
