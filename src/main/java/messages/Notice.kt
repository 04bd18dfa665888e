package messages

/** A notice shown over the conversation (such as "support is offline"): its [id] and [text]. */
class Notice(@JvmField val id: String, @JvmField val text: String)
