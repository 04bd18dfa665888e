package attachments

import app.chat.FaqSuggestionMessage
import messages.AttachmentItem
import messages.AttachmentRequest

/** Hears the user's taps on what messages carry: suggested FAQs and attachments. */
interface AttachmentListener {
    /** The FAQ [publishId] of [message] was tapped; it is shown in [language]. */
    fun onAttachmentClicked(message: FaqSuggestionMessage, publishId: String, language: String)

    fun onAttachmentPicked(item: AttachmentItem)

    fun onAttachmentRequested(request: AttachmentRequest)
}
