package retry

/** How a failed request is tried again. */
interface RetryPolicy
