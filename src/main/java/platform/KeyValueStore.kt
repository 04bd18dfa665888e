package platform

import java.io.Serializable

/**
 * A typed key-value store that outlives the process. A getter's default is returned when the key
 * has no value; putting null removes the key.
 */
interface KeyValueStore {
    fun get(key: String): Any?

    fun getString(key: String): String?

    fun getStringWithDefault(key: String, defaultValue: String?): String?

    fun getBoolean(key: String, defaultValue: Boolean?): Boolean?

    fun getLong(key: String, defaultValue: Long?): Long?

    fun getFloat(key: String, defaultValue: Float?): Float?

    fun getInteger(key: String, defaultValue: Int?): Int?

    fun put(key: String, value: Serializable?)

    fun putString(key: String, value: String?)

    fun putBoolean(key: String, value: Boolean?)

    fun putLong(key: String, value: Long?)

    fun putFloat(key: String, value: Float?)

    /** Stores every entry of [values] in one go. */
    fun putAll(values: Map<String, @JvmSuppressWildcards Serializable?>)

    /** Removes every key. */
    fun clear()
}
