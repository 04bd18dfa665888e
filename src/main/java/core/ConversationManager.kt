package core

import android.content.Context
import app.account.User
import app.chat.ImageDownloader
import app.chat.Message
import app.conversation.Conversation
import app.domain.Domain
import app.http.RequestData
import app.network.AuthNetwork
import app.network.ErrorMappingNetwork
import app.network.FailSafeNetwork
import app.network.HeaderNetwork
import app.network.LoggingNetwork
import app.network.PostNetwork
import app.network.RequestUtils
import app.network.ResponseCheckNetwork
import app.platform.Platform
import broadcast.EventBus
import com.google.gson.JsonParser
import model.ConversationEvent
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong

/**
 * The conversations on this device, oldest first, and what happens to them: new messages (stored
 * through the conversation DAO), the support side's resolution question, archiving. Each change
 * is posted on the [EventBus] as a [ConversationEvent]. The avatars of the support side's messages
 * are downloaded on [executor].
 */
class ConversationManager(private val context: Context, private val domain: Domain, private val platform: Platform, private val executor: Executor) {
    private val conversations = CopyOnWriteArrayList<Conversation>()
    private val nextLocalId = AtomicLong(1)

    /** False while the conversation screen is open. */
    @Volatile
    var isUiClosed = true

    /** The conversations whose answer to the resolution question is on its way to the server. */
    val answering: MutableSet<Conversation> = Collections.synchronizedSet(HashSet())

    /** The conversation with [localId]; with none (null or 0) the latest one, made when there is none. */
    @Synchronized
    fun conversation(localId: Long?): Conversation =
        localId?.takeIf { it > 0 }?.let { id -> conversations.firstOrNull { it.localId == id } }
            ?: conversations.lastOrNull()
            ?: createPreIssue()

    /** Starts a new conversation, a pre-issue until the support side takes it up. */
    @Synchronized
    fun createPreIssue(): Conversation =
        Conversation(nextLocalId.getAndIncrement(), null, "pre-" + UUID.randomUUID(), null).also { conversations += it }

    /** Adds the issue [issueId] the server already holds (the app's id for it: [acid]). */
    @Synchronized
    fun addIssue(issueId: String, acid: String?): Conversation =
        Conversation(nextLocalId.getAndIncrement(), issueId, null, acid).also { conversations += it }

    /** The conversations before [conversation], oldest first. */
    fun history(conversation: Conversation): List<Conversation> = conversations.takeWhile { it !== conversation }

    /** Adds [message] to [conversation] and stores it. */
    fun addMessage(conversation: Conversation, message: Message) {
        message.setDependencies(domain, platform)
        platform.conversationDao.insertOrUpdateMessage(message)
        conversation.messages += message
        if (message.isAdminMessage) executor.execute { ImageDownloader.downloadAvatarImage(platform, domain.appConfig, message) }
        post(ConversationEvent.Type.MESSAGES_CHANGED, conversation)
    }

    /** Takes [message] out of [conversation] (the stored row stays, as a record). */
    fun removeMessage(conversation: Conversation, message: Message) {
        if (conversation.messages.remove(message)) post(ConversationEvent.Type.MESSAGES_CHANGED, conversation)
    }

    /** The support side asks whether [conversation] is resolved; the answer is due within [expiresIn] s. */
    fun requestResolution(conversation: Conversation, expiresIn: Int) {
        conversation.pendingResolutionExpiresIn = expiresIn
        EventBus.getInstance(context).post(ConversationEvent(ConversationEvent.Type.RESOLUTION_REQUESTED, conversation.localId, expiresIn))
    }

    /** The server archived [conversation]. */
    fun archive(conversation: Conversation) {
        conversation.isArchived = true
        post(ConversationEvent.Type.ARCHIVED, conversation)
    }

    /**
     * Brings [conversation] up to date with the server, off the main thread: the issue id the
     * support side gave a pre-issue, its new FAQ lists, its resolution question and its archiving.
     */
    fun fetch(conversation: Conversation, user: User) {
        val route = if (conversation.isInPreIssueMode()) "/preissues/${conversation.preIssueId}/" else "/issues/${conversation.issueId}/"
        val network = LoggingNetwork(FailSafeNetwork(ErrorMappingNetwork(AuthNetwork(ResponseCheckNetwork(HeaderNetwork(PostNetwork(route, domain, platform, true), platform)), platform))))
        val answer = network.makeRequest(RequestData(RequestUtils.getUserRequestData(user))).responseString
        val state = JsonParser.parseString(answer).asJsonObject
        state.get("issue_id")?.takeUnless { it.isJsonNull }?.asString?.let { if (conversation.isInPreIssueMode()) conversation.issueId = it }
        val known = conversation.messages.map { it.serverId }
        platform.responseParser.parseFaqSuggestionMessages(answer).filter { it.serverId !in known }.forEach { addMessage(conversation, it) }
        val expiresIn = state.get("resolution_expires_in")?.takeUnless { it.isJsonNull }?.asInt
        if (expiresIn != null && conversation.pendingResolutionExpiresIn == null && !conversation.isResolved && conversation !in answering) requestResolution(conversation, expiresIn)
        if (state.get("state")?.takeUnless { it.isJsonNull }?.asString == "archived" && !conversation.isArchived) archive(conversation)
    }

    private fun post(type: ConversationEvent.Type, conversation: Conversation) =
        EventBus.getInstance(context).post(ConversationEvent(type, conversation.localId))
}
