// Stand-in for the support chat's backend, which is not served: a small working HTTP server on
// this machine's loopback address. It does the work of the chat endpoints the app's chat code
// calls (send a message to an issue or pre-issue: text, smart intent, resolution accepted or
// rejected; the FAQ-suggestion read receipt; images with ETag revalidation; a conversation's
// messages and state) on conversations and messages kept in memory. The support side acts on a
// conversation through its own route, POST /support/{conversation}/{action}: take_up (a pre-issue
// becomes an issue), faqs (an FAQ list: title, faqs as a JSON array of {title, body, url}),
// resolution (expires_in seconds) and archive. Start it with ChatServer.start() and point the
// chat at it with pointAppAt(context): the chat reads its base URL from its setting
// (Platform.setBaseUrl), and its user's token from its token setting (Platform.setAuthToken; the
// token is the device's sign-in: it belongs to the first user id it is used with).
package server

import android.content.Context
import app.platform.Platform
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * The chat backend's stand-in: [start] it, [pointAppAt] a context to make the chat use it, [stop]
 * it when done. Users are known by the tokens [issueToken] gives out; issues are opened with
 * [openIssue]; pre-issues come into being with their first message.
 */
class ChatServer private constructor(private val http: HttpServer) {
    private val gson = Gson()
    private val lock = Any()
    private val ids = AtomicInteger(1)

    /** The URL the chat is pointed at, e.g. http://127.0.0.1:41234. */
    val baseUrl: String = "http://127.0.0.1:${http.address.port}"

    /** Kept under its [id] and, once it is an issue, under its [issueId] too. */
    private class Conversation(val id: String, val owner: String, var issueId: String?) {
        val messages = ArrayList<Map<String, Any?>>()
        var state = "open"
        var resolutionExpiresAt: Long? = null
    }

    private class Reply(val status: Int, val body: ByteArray, val headers: Map<String, String> = emptyMap())

    private class Call(val method: String, val segments: List<String>, val params: Map<String, String>, val headers: Map<String, String>)

    private val tokens = HashMap<String, String>()
    private val deviceTokens = HashSet<String>()
    private val conversations = HashMap<String, Conversation>()
    private val answered = HashMap<String, Reply>()
    private val faqReads = ArrayList<Map<String, String>>()
    private val images = HashMap<String, ByteArray>()
    private val imageStatuses = HashMap<String, MutableList<Int>>()
    private var pointed: Context? = null

    init {
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = Executors.newFixedThreadPool(2) { r -> Thread(r, "chat-server").apply { isDaemon = true } }
        http.start()
    }

    /** Makes the chat of [context]'s app send its requests here. */
    fun pointAppAt(context: Context) {
        pointed = context
        Platform.setBaseUrl(context, baseUrl)
        Platform.setAuthToken(context, synchronized(lock) { "tok-${ids.getAndIncrement()}-device".also { deviceTokens += it } })
    }

    /** Stops serving and sets the chat back to its default server. */
    fun stop() {
        pointed?.let { Platform.setBaseUrl(it, null); Platform.setAuthToken(it, null) }
        http.stop(0)
        (http.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
    }

    /** A new auth token for user [userId]. */
    fun issueToken(userId: String): String = synchronized(lock) {
        "tok-${ids.getAndIncrement()}-$userId".also { tokens[it] = userId }
    }

    /** Opens an issue of user [userId]; its id. */
    fun openIssue(userId: String): String = synchronized(lock) {
        "issue-${ids.getAndIncrement()}".also { conversations[it] = Conversation(it, userId, it) }
    }

    /** The support side asks whether [issueId] is solved; the answer is due within [expiresInSeconds]. */
    fun requestResolution(issueId: String, expiresInSeconds: Int) = synchronized(lock) {
        conversation(issueId).resolutionExpiresAt = System.currentTimeMillis() + expiresInSeconds * 1000L
    }

    /** Archives [issueId]: it takes no more messages. */
    fun archive(issueId: String) = synchronized(lock) { conversation(issueId).state = "archived" }

    /** "open", "resolved" or "archived". */
    fun state(conversationId: String): String = synchronized(lock) { conversation(conversationId).state }

    /** A bot adds an FAQ-suggestion message with [title] and [faqs] to [conversationId]; its id. */
    fun addFaqSuggestion(conversationId: String, title: String, faqs: JsonElement = JsonArray()): String = synchronized(lock) {
        val id = "m-${ids.getAndIncrement()}"
        conversation(conversationId).messages += mapOf(
            "id" to id, "type" to "faq", "body" to title, "faqs" to faqs, "list_id" to "list-$id", "created_at" to System.currentTimeMillis(),
            "author" to mapOf("id" to "bot", "name" to "Support bot", "role" to "bot")
        )
        id
    }

    /** The messages of [conversationId], oldest first. */
    fun messages(conversationId: String): List<Map<String, Any?>> = synchronized(lock) { ArrayList(conversation(conversationId).messages) }

    /** The FAQ-suggestion read receipts received, oldest first. */
    fun faqReads(): List<Map<String, String>> = synchronized(lock) { ArrayList(faqReads) }

    /** Serves [bytes] as the image at [imageUrl]([name]). */
    fun putImage(name: String, bytes: ByteArray) = synchronized(lock) { images[name] = bytes }

    /** The URL of image [name]. */
    fun imageUrl(name: String): String = "$baseUrl/images/$name"

    /** The statuses image [name] was answered with, oldest first. */
    fun imageStatuses(name: String): List<Int> = synchronized(lock) { ArrayList(imageStatuses[name].orEmpty()) }

    private fun conversation(id: String) = conversations[id] ?: throw IllegalArgumentException("no conversation $id")

    // HTTP

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val call = parse(exchange)
            synchronized(lock) { route(call) }
        } catch (e: Exception) {
            error(500, "server_error")
        }
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun parse(exchange: HttpExchange): Call {
        val params = LinkedHashMap<String, String>()
        val body = exchange.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        for (pair in (exchange.requestURI.rawQuery.orEmpty() + "&" + body).split('&').filter { it.isNotEmpty() }) {
            params[URLDecoder.decode(pair.substringBefore('='), "UTF-8")] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.first() }
        val segments = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        return Call(exchange.requestMethod, segments, params, headers)
    }

    private fun json(value: Any?, status: Int = 200) =
        Reply(status, gson.toJson(value).toByteArray(), mapOf("Content-Type" to "application/json; charset=utf-8"))

    private fun error(status: Int, code: String) = json(mapOf("error" to code), status)

    private fun route(call: Call): Reply {
        val s = call.segments
        return when {
            call.method == "GET" && s.size == 2 && s[0] == "images" -> image(s[1], call.headers["if-none-match"])
            call.method == "POST" && s.size == 3 && s[0] in setOf("issues", "preissues") && s[2] == "messages" -> {
                val key = call.headers["idempotency-key"]
                key?.let { answered[it] }
                    ?: postMessage(call, s[1], s[0] == "issues").also { reply -> if (key != null && reply.status < 500) answered[key] = reply }
            }
            call.method == "POST" && s == listOf("faqs_suggestion_read") -> faqRead(call)
            call.method == "GET" && s.size == 2 && s[0] in setOf("issues", "preissues") -> answerConversation(call, s[1], s[0] == "issues")
            call.method == "POST" && s.size == 3 && s[0] == "support" -> support(s[1], s[2], call.params)
            else -> error(404, "not_found")
        }
    }

    /** The user the request speaks for, or an error reply. */
    private fun authenticate(call: Call, token: String?): Any {
        if (token.isNullOrEmpty()) return error(401, "auth_token_not_provided")
        if (deviceTokens.remove(token)) call.params["user_id"]?.let { tokens[token] = it }
        val user = tokens[token]
        if (user == null || user != call.params["user_id"]) return error(401, "invalid_auth_token")
        return user
    }

    private fun postMessage(call: Call, conversationId: String, isIssue: Boolean): Reply {
        val user = authenticate(call, call.headers["authorization"]?.removePrefix("Bearer "))
        if (user is Reply) return user
        user as String
        val conv = conversations[conversationId]
            ?: if (isIssue) return error(404, "conversation_not_found")
            else Conversation(conversationId, user, null).also { conversations[conversationId] = it }
        if (isIssue != (conversationId == conv.issueId)) return error(404, "conversation_not_found")
        if (conv.owner != user) return error(412, "user_pre_condition_failed")
        if (conv.state == "archived") return error(410, "conversation_archived")

        val type = call.params["type"]
        val body = call.params["body"].orEmpty()
        val message = LinkedHashMap<String, Any?>()
        message["id"] = "m-${ids.getAndIncrement()}"
        message["type"] = type
        message["body"] = body
        message["refers"] = call.params["refers"]
        message["created_at"] = System.currentTimeMillis()
        message["author"] = mapOf("id" to user, "name" to user, "role" to "user")
        when (type) {
            "txt" -> if (body.isBlank()) return error(400, "empty_body")
            "si" -> {
                if (body.isBlank()) return error(400, "empty_body")
                message["intents"] = try {
                    JsonParser.parseString(call.params["intents"] ?: "[]").asJsonArray.map { it.asString }
                } catch (e: RuntimeException) {
                    return error(400, "bad_intents")
                }
            }
            "ca", "ncr" -> {
                val due = conv.resolutionExpiresAt
                if (!isIssue || due == null || System.currentTimeMillis() >= due) return error(409, "conversation_reopen_expired")
                conv.resolutionExpiresAt = null
                conv.state = if (type == "ca") "resolved" else "open"
                message["expires_in"] = 0
            }
            else -> return error(400, "unknown_type")
        }
        conv.messages += message
        return json(message)
    }

    /** A conversation's messages and state: its issue id, "open", "resolved" or "archived", and a resolution question's seconds left. */
    private fun answerConversation(call: Call, conversationId: String, isIssue: Boolean): Reply {
        val user = authenticate(call, call.headers["authorization"]?.removePrefix("Bearer "))
        if (user is Reply) return user
        val conv = conversations[conversationId]
        if (conv == null || isIssue != (conversationId == conv.issueId)) return error(404, "conversation_not_found")
        if (conv.owner != user) return error(412, "user_pre_condition_failed")
        val expiresIn = conv.resolutionExpiresAt?.let { (it - System.currentTimeMillis() + 999) / 1000 }?.takeIf { it > 0 }
        return json(mapOf("issue_id" to conv.issueId, "state" to conv.state, "resolution_expires_in" to expiresIn, "messages" to conv.messages))
    }

    /** What the support side does to a conversation (see the top of this file); the conversation's issue id and state. */
    private fun support(conversationId: String, action: String, params: Map<String, String>): Reply {
        val conv = conversations[conversationId] ?: return error(404, "conversation_not_found")
        when (action) {
            "take_up" -> if (conv.issueId == null) conv.issueId = "issue-${ids.getAndIncrement()}".also { conversations[it] = conv }
            "faqs" -> addFaqSuggestion(conversationId, params["title"].orEmpty(), JsonParser.parseString(params["faqs"] ?: "[]"))
            "resolution" -> requestResolution(conversationId, params["expires_in"]?.toIntOrNull() ?: return error(400, "bad_expires_in"))
            "archive" -> archive(conversationId)
            else -> return error(404, "not_found")
        }
        return json(mapOf("issue_id" to conv.issueId, "state" to conv.state))
    }

    private fun faqRead(call: Call): Reply {
        val user = authenticate(call, call.params["user_auth_token"])
        if (user is Reply) return user
        val conv = (call.params["issue_id"] ?: call.params["preissue_id"])?.let { conversations[it] }
        val messageId = call.params["message_id"]
        if (conv == null || conv.messages.none { it["id"] == messageId && it["type"] == "faq" }) return error(404, "message_not_found")
        faqReads += mapOf("message_id" to messageId.orEmpty(), "faq_publish_id" to call.params["faq_publish_id"].orEmpty(), "user_id" to user as String)
        return json(mapOf("status" to "read"))
    }

    private fun image(name: String, ifNoneMatch: String?): Reply {
        val bytes = images[name]
        val reply = when {
            bytes == null -> Reply(404, ByteArray(0))
            else -> {
                val etag = "\"" + MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) } + "\""
                if (ifNoneMatch == etag) Reply(304, ByteArray(0), mapOf("ETag" to etag))
                else Reply(200, bytes, mapOf("ETag" to etag, "Content-Type" to "image/png"))
            }
        }
        imageStatuses.getOrPut(name) { ArrayList() } += reply.status
        return reply
    }

    companion object {
        /** Starts a server on [port] of the loopback address (0: a free one). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): ChatServer =
            ChatServer(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0))
    }
}
