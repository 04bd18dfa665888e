package httpstatus

/** HTTP statuses that the request layer treats specially. */
object StatusCodes {
    /** Statuses worth another try: timeout, too many requests and the passing server errors. */
    @JvmField
    val retryableStatuses: Set<Int> = setOf(408, 429, 500, 502, 503, 504)

    /** Stands for "no response received"; never an accepted status. */
    @JvmField
    val sentinelStatus: Int? = 0
}
