package app.platform

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The idempotency keys of requests not yet answered, by request name. */
class IdempotencyKeyStore {
    private val keys = ConcurrentHashMap<String, String>()

    /** The key of request [name], made when it has none. */
    fun keyFor(name: String): String = keys.getOrPut(name) { UUID.randomUUID().toString() }

    /** Forgets the key of request [name]. */
    fun remove(name: String) {
        keys.remove(name)
    }
}
