package app.platform

import app.chat.Author2
import app.chat.ConfirmationAcceptedMessage
import app.chat.ConfirmationRejectedMessage
import app.chat.FaqSuggestionMessage
import app.chat.Message
import app.chat.MessageType
import app.chat.SmartIntentMessage
import app.chat.UserTextMessage
import app.exception.ApiException
import app.exception.NetworkErrorType
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Reads the messages the chat server answers with: a JSON object with id, client_id, type,
 * body, created_at (ms), author {id, name, role}, and for smart intents an intents array.
 * An answer that is not such an object is INVALID_RESPONSE.
 */
class ResponseParser {

    /** A user text message; a smart-intent message when the type says so. */
    fun parseUserTextMessage(json: String): UserTextMessage = read(json) { o ->
        val message = if (MessageType.fromWireName(o.string("type")) == MessageType.USER_SMART_INTENT) {
            SmartIntentMessage(o.getAsJsonArray("intents")?.map { it.asString } ?: emptyList(), o.string("client_id"), o.createdAt(), o.author())
                .also { it.serverId = o.string("id") }
        } else {
            UserTextMessage(o.string("id"), o.string("client_id"), o.createdAt(), o.author())
        }
        message.body = o.string("body")
        message
    }

    fun parseConfirmationAcceptedMessage(json: String): Message = read(json) { o ->
        ConfirmationAcceptedMessage(o.string("id"), o.string("client_id"), o.createdAt(), o.author(), o.int("expires_in"))
            .also { it.body = o.string("body") }
    }

    fun parseConfirmationRejectedMessage(json: String): Message = read(json) { o ->
        ConfirmationRejectedMessage(o.string("id"), o.string("client_id"), o.createdAt(), o.author(), o.int("expires_in"))
            .also { it.body = o.string("body") }
    }

    /** The FAQ lists among a conversation's "messages" (the answer to a conversation's GET). */
    fun parseFaqSuggestionMessages(json: String): List<FaqSuggestionMessage> = read(json) { o ->
        o.getAsJsonArray("messages").map { it.asJsonObject }.filter { MessageType.fromWireName(it.string("type")) == MessageType.FAQ_LIST }.map { m ->
            val faqs = m.getAsJsonArray("faqs")?.map { it.asJsonObject }.orEmpty().map { FaqSuggestionMessage.FaqItem(it.string("title"), it.string("body"), it.string("url")) }
            FaqSuggestionMessage(m.string("id"), m.string("client_id"), m.string("body"), m.createdAt(), m.author(), faqs, m.string("list_id"))
        }
    }

    private fun <T> read(json: String, build: (JsonObject) -> T): T = try {
        build(JsonParser.parseString(json).asJsonObject)
    } catch (e: RuntimeException) {
        throw ApiException(NetworkErrorType.INVALID_RESPONSE, "unreadable message: ${e.message}", e)
    }

    private fun JsonObject.string(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    private fun JsonObject.int(name: String): Int = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0

    private fun JsonObject.createdAt(): Long = get("created_at")?.takeUnless { it.isJsonNull }?.asLong ?: System.currentTimeMillis()

    private fun JsonObject.author(): Author2 {
        val a = getAsJsonObject("author") ?: JsonObject()
        val role = Author2.Role.entries.firstOrNull { it.name.equals(a.string("role"), ignoreCase = true) } ?: Author2.Role.USER
        return Author2(a.string("id"), a.string("name"), role, "")
    }
}
