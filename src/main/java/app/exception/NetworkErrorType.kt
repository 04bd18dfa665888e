package app.exception

/** Failures of a chat request, as the network chain classifies them. */
enum class NetworkErrorType : ExceptionType {
    /** The server did not accept the user's auth token. */
    INVALID_AUTH_TOKEN,

    /** The request carried no auth token. */
    AUTH_TOKEN_NOT_PROVIDED,

    /** The conversation is archived and takes no more messages. */
    CONVERSATION_ARCHIVED,

    /** The user may not post to this conversation. */
    USER_PRE_CONDITION_FAILED,

    /** The time to answer the resolution question is over. */
    CONVERSATION_REOPEN_EXPIRED,

    /** Any other refusal (4xx): repeating the request will not help. */
    NON_RETRIABLE,

    /** The server failed (5xx): the request may be repeated. */
    SERVER_ERROR,

    /** No answer: the server could not be reached. */
    NO_CONNECTION,

    /** The answer could not be read. */
    INVALID_RESPONSE,

    /** Anything else that went wrong while making the request. */
    UNKNOWN;

    override val typeName: String get() = name
}
