package app.exception

/**
 * A failed chat request: [exceptionType] says what kind of failure it was; [status] and
 * [responseString] hold the server's answer when there was one (status 0 when there was none).
 */
class ApiException @JvmOverloads constructor(
    @JvmField val exceptionType: ExceptionType,
    message: String? = null,
    cause: Throwable? = null,
    @JvmField val status: Int = 0,
    @JvmField val responseString: String? = null
) : RuntimeException(message ?: exceptionType.typeName, cause) {

    companion object {
        /**
         * An ApiException for [e] to rethrow from another layer: an ApiException keeps its type,
         * status and answer; any other exception becomes [NetworkErrorType.UNKNOWN].
         */
        @JvmStatic
        fun wrap(e: Exception): ApiException =
            if (e is ApiException) ApiException(e.exceptionType, e.message, e, e.status, e.responseString)
            else ApiException(NetworkErrorType.UNKNOWN, e.message, e)
    }
}
