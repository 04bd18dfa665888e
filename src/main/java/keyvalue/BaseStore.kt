package keyvalue

import android.util.Log
import java.io.Serializable

/**
 * A key-value store over a [backend] that may fail (a database that was closed or broke): an
 * operation that throws is tried once more after [reset] has made a fresh backend. A read that
 * fails twice gives null; a write that fails twice is dropped (both are logged).
 */
abstract class BaseStore : KeyValueBackend {
    /** The backend in use; subclasses set it and replace it in [reset]. */
    @JvmField
    protected var backend: KeyValueBackend? = null

    /** Replaces a backend that failed with a fresh one. */
    protected abstract fun reset()

    private fun <T> retrying(what: String, fallback: T, operation: (KeyValueBackend) -> T): T {
        return try {
            operation(backend ?: throw IllegalStateException("no backend"))
        } catch (first: Exception) {
            Log.w(TAG, "$what failed, retrying with a fresh backend", first)
            try {
                reset()
                operation(backend ?: throw IllegalStateException("no backend"))
            } catch (second: Exception) {
                Log.e(TAG, "$what failed again", second)
                fallback
            }
        }
    }

    override fun get(key: String): Any? = retrying("get", null) { it.get(key) }

    override fun put(key: String, value: Serializable?) = retrying("put", Unit) { it.put(key, value) }

    override fun remove(key: String) = retrying("remove", Unit) { it.remove(key) }

    override fun putAll(values: Map<String, @JvmSuppressWildcards Serializable?>) = retrying("putAll", Unit) { it.putAll(values) }

    override fun clear() = retrying("clear", Unit) { it.clear() }

    private companion object {
        const val TAG = "KeyValueStore"
    }
}
