package app.rx

/** A value that may be absent, for streams (which can't carry null). */
class OptionalValue<T : Any>(private val value: T?) {
    /** The value, or null when absent. */
    fun get(): T? = value
}
