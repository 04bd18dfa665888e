package internal

/**
 * The checks the component builders make on what they are given.
 */
object BuilderChecks {
    /** Returns [value], or throws a [NullPointerException] when it is null. */
    @JvmStatic
    fun <T : Any> checkNotNull(value: T?): T = value ?: throw NullPointerException()

    /**
     * Throws an [IllegalStateException] naming [type] when the builder input [value] was never
     * set.
     */
    @JvmStatic
    fun <T> checkSet(value: T?, type: Class<T>) {
        if (value == null) throw IllegalStateException("${type.canonicalName} must be set")
    }
}
