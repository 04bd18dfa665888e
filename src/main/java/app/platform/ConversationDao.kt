package app.platform

import android.content.ContentValues
import app.chat.ConfirmationMessage
import app.chat.FaqSuggestionMessage
import app.chat.Message
import app.chat.SmartIntentMessage
import app.chat.UserTextMessage
import com.google.gson.Gson

/**
 * Stores chat messages in [db]'s messages table. The fields only some kinds have (send status,
 * intents, FAQ read state, confirmation state) go into the row's meta column as JSON.
 */
class ConversationDao(private val db: ChatDatabase) {
    private val gson = Gson()

    /**
     * Writes [message]: a message without a localId gets a new row and its localId; one with a
     * localId updates that row.
     */
    @Synchronized
    fun insertOrUpdateMessage(message: Message) {
        val values = ContentValues().apply {
            put("server_id", message.serverId)
            put("client_id", message.clientMessageId)
            put("type", message.messageType.wireName)
            put("body", message.body)
            put("author_id", message.author?.authorId)
            put("author_name", message.author?.name)
            put("author_role", message.author?.role?.name)
            put("avatar_path", message.author?.localAvatarPath)
            put("created_at", message.createdAt)
            put("meta", gson.toJson(meta(message)))
        }
        val localId = message.localId
        if (localId == null) {
            message.localId = db.writableDatabase.insertOrThrow("messages", null, values)
        } else {
            db.writableDatabase.update("messages", values, "local_id = ?", arrayOf(localId.toString()))
        }
    }

    private fun meta(message: Message): Map<String, Any?> {
        val meta = LinkedHashMap<String, Any?>()
        if (message is UserTextMessage) meta["status"] = message.status?.name
        if (message is SmartIntentMessage) meta["intents"] = message.intents
        if (message is FaqSuggestionMessage) {
            meta["read"] = message.read
            meta["faq_publish_id"] = message.faqPublishId
            meta["list_id"] = message.listId
        }
        if (message is ConfirmationMessage) {
            meta["state"] = message.state
            meta["expires_in"] = message.expiresIn
        }
        return meta
    }
}
