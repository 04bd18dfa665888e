package model

import messages.Extra
import java.io.Serializable

/**
 * What the conversation screen keeps over its re-creation: the [conversationLocalId] shown, the
 * draft reply, the scroll position (-1: at the end) and the extras filled in for the reply.
 */
class SavedState(
    val conversationLocalId: Long,
    val pendingReply: String,
    val scrollPosition: Int,
    val extras: Map<Int, Extra>
) : Serializable
