package app.chat

/** Kinds of chat messages, each with the name the server uses for it ([wireName]). */
enum class MessageType(val wireName: String) {
    USER_TEXT("txt"),
    USER_SMART_INTENT("si"),
    CONFIRMATION_ACCEPTED("ca"),
    CONFIRMATION_REJECTED("ncr"),
    FAQ_LIST("faq");

    companion object {
        /** The type the server calls [wireName], or null. */
        @JvmStatic
        fun fromWireName(wireName: String?): MessageType? = entries.firstOrNull { it.wireName == wireName }
    }
}
