package de

/** The outcome of an API call: the decoded body, or the failure (with the error body if any). */
sealed class ApiResponse<out T, out E> {
    data class Success<T>(val value: T) : ApiResponse<T, Nothing>()

    data class Failure<E>(val error: Throwable, val body: E? = null) : ApiResponse<Nothing, E>()
}
