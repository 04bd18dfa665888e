package common

/** A value that may be missing, for streams that can't carry null. */
data class Optional<T>(val value: T?) {
    val isPresent: Boolean
        get() = value != null

    /** The value; throws when it is missing. */
    fun get(): T = value ?: throw NoSuchElementException("No value present")
}
