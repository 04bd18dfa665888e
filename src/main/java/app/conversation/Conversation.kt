package app.conversation

import app.chat.Message
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One support conversation. Before the support side takes it up it is a pre-issue (it has only a
 * [preIssueId]); once it has an [issueId] it is an issue. [localId] identifies it on the device,
 * [acid] is the app's own id for it (may be null). [messages] are held in their order.
 */
class Conversation(
    val localId: Long,
    var issueId: String?,
    var preIssueId: String?,
    val acid: String?
) {
    /** The messages, oldest first. */
    val messages: MutableList<Message> = CopyOnWriteArrayList()

    /** Set once the user answered the resolution question with yes. */
    var isResolved = false

    /** Set when the server archived the conversation: it takes no more messages. */
    var isArchived = false

    /**
     * While the support side waits for the answer to its resolution question: the seconds it gave
     * for the answer; else null.
     */
    var pendingResolutionExpiresIn: Int? = null

    /** True while the conversation has no issue id yet. */
    fun isInPreIssueMode(): Boolean = issueId.isNullOrEmpty()
}
