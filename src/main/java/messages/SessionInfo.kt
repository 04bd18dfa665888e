package messages

/** What is known of the support session: the [agentName] who answers ("" before one does). */
class SessionInfo(@JvmField val agentName: String)
