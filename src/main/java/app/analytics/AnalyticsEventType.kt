package app.analytics

/** Kinds of chat analytics events. */
enum class AnalyticsEventType(val key: String) {
    /** The user added a message to a conversation. */
    MESSAGE_ADDED("m"),

    /** The conversation screen was opened. */
    SESSION_STARTED("s")
}
