package model

/**
 * Something that happened to conversation [conversationLocalId]: its messages changed, the
 * support side asked whether it is resolved (to be answered within [expiresIn] seconds), or it
 * was archived.
 */
class ConversationEvent @JvmOverloads constructor(
    @JvmField val type: Type,
    @JvmField val conversationLocalId: Long,
    @JvmField val expiresIn: Int = 0
) {
    enum class Type { MESSAGES_CHANGED, RESOLUTION_REQUESTED, ARCHIVED }
}
