package app.network

/**
 * When a request's idempotency key is spent. While a request gets no answer, or a failure the
 * server may not have acted on, its key is kept, so that a retry carries the same key and the
 * server does not apply it twice.
 */
enum class IdempotentPolicy {
    /** Spent by any answer but a 5xx failure. */
    UNTIL_ANSWERED;

    /** True when an answer with HTTP [status] (0: no answer) spends the key. */
    fun isSpent(status: Int): Boolean = status in 200..499
}
