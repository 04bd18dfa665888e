package model

/** An earlier conversation in the history list: its [localId] and [title]. */
class ConversationItem(@JvmField val localId: Long, @JvmField val title: String)
