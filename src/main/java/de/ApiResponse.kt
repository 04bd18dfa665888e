package de

/**
 * The outcome of an API call made through [CallAdapterFactory]: [Success] with the decoded body,
 * or [Error] with what went wrong (an HTTP error with its decoded error body, or an I/O or decoding
 * failure). Calls never throw; callers branch on the type.
 */
sealed class ApiResponse<out T : Any, out E : Any> {
    /** The decoded body; null for an [Error]. */
    open val value: T? get() = null

    /** True for [Success]. */
    val isSuccess: Boolean get() = this is Success

    /** A 2xx response and its decoded body. */
    data class Success<T : Any>(override val value: T, val code: Int = 200) : ApiResponse<T, Nothing>()

    /**
     * A failed call: [code] is the HTTP status (0 when no response came), [body] the decoded error
     * body if there was one, [error] the cause.
     */
    data class Error<E : Any>(val error: Throwable, val code: Int = 0, val body: E? = null) : ApiResponse<Nothing, E>()
}
