package keyvalue

import java.io.Serializable

/** Where a key-value store keeps its values: untyped reads and writes by key. */
interface KeyValueBackend {
    /** The value stored under [key], or null when there is none. */
    fun get(key: String): Any?

    fun put(key: String, value: Serializable?)

    fun remove(key: String)

    /** Stores every entry of [values] at once (all or none). */
    fun putAll(values: Map<String, @JvmSuppressWildcards Serializable?>)

    fun clear()
}
