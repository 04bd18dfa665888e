package presenter

import app.chat.FaqSuggestionMessage
import app.chat.Message
import app.chat.MessageStatus
import app.chat.UserTextMessage

/**
 * One row of the conversation list: a snapshot of [message] as it is shown (text, whose it is,
 * send status, time, avatar file, suggested FAQs).
 */
class MessageItem(val message: Message) {
    val text: String = message.body.orEmpty()
    val isMine: Boolean = !message.isAdminMessage
    val authorName: String = message.author?.name.orEmpty()
    val status: MessageStatus? = (message as? UserTextMessage)?.status
    val timestamp: Long = message.createdAt
    val avatarPath: String = message.author?.localAvatarPath?.takeIf { it.isNotEmpty() } ?: message.defaultAvatarPath
    val faqs: List<FaqSuggestionMessage.FaqItem> = (message as? FaqSuggestionMessage)?.faqs.orEmpty()
}
