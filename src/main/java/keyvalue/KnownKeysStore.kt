package keyvalue

import java.io.Serializable

/**
 * A [store] with the values of [knownKeys] (read often, such as configuration) kept in memory:
 * they are all loaded from the store on the first read of any of them, and writes go to both.
 * Other keys go straight to the store.
 */
class KnownKeysStore(private val store: KeyValueBackend, private val knownKeys: Set<String>) : KeyValueBackend {
    private val lock = Any()
    private var cache: MutableMap<String, Any?>? = null

    private fun loaded(): MutableMap<String, Any?> = cache ?: HashMap<String, Any?>().also { values ->
        for (key in knownKeys) values[key] = store.get(key)
        cache = values
    }

    override fun get(key: String): Any? {
        if (key !in knownKeys) return store.get(key)
        return synchronized(lock) { loaded()[key] }
    }

    override fun put(key: String, value: Serializable?) {
        synchronized(lock) {
            store.put(key, value)
            if (key in knownKeys) cache?.put(key, value)
        }
    }

    override fun remove(key: String) {
        synchronized(lock) {
            store.remove(key)
            if (key in knownKeys) cache?.put(key, null)
        }
    }

    override fun putAll(values: Map<String, @JvmSuppressWildcards Serializable?>) {
        synchronized(lock) {
            store.putAll(values)
            cache?.let { known -> values.forEach { (key, value) -> if (key in knownKeys) known[key] = value } }
        }
    }

    override fun clear() {
        synchronized(lock) {
            store.clear()
            cache = null
        }
    }
}
