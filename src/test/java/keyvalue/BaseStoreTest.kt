/*
 * Checks how BaseStore recovers when its backend throws, and how KnownKeysStore keeps known keys
 * in memory. Both use an in-memory backend that can throw on every call. Store starts on its first
 * backend and moves to the next one on each reset, staying on the last; its resets count shows how
 * often BaseStore gave up on a backend.
 */
package keyvalue

import flipboard.app.AppRunner
import java.io.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(AppRunner::class)
class BaseStoreTest {
    /** A backend in memory that can be made to fail. */
    private class MemoryBackend(val failing: Boolean) : KeyValueBackend {
        val values = HashMap<String, Serializable?>()
        private fun check() { if (failing) throw IllegalStateException("closed") }
        override fun get(key: String): Any? { check(); return values[key] }
        override fun put(key: String, value: Serializable?) { check(); values[key] = value }
        override fun remove(key: String) { check(); values.remove(key) }
        override fun putAll(values: Map<String, @JvmSuppressWildcards Serializable?>) { check(); this.values.putAll(values) }
        override fun clear() { check(); values.clear() }
    }

    private class Store(vararg val backends: MemoryBackend) : BaseStore() {
        var resets = 0
        init { backend = backends[0] }
        /**
         * Worked case: with backends [failing, fresh], the first reset picks index min(1, 1) = 1.
         * With a single failing backend, every reset stays on index 0.
         */
        override fun reset() { resets++; backend = backends[minOf(resets, backends.size - 1)] }
    }

    @Test
    fun aFailingBackendIsReplacedAndTheOperationTriedAgain() {
        val fresh = MemoryBackend(failing = false)
        val store = Store(MemoryBackend(failing = true), fresh)
        store.put("k", "v")
        // One failure means one reset, and the put is then repeated on the fresh backend.
        assertEquals(1, store.resets)
        assertEquals("v", fresh.values["k"])
        assertEquals("v", store.get("k"))
    }

    @Test
    fun aSecondFailureGivesNullInsteadOfThrowing() {
        // With only a failing backend the retry fails too. get returns null and put does not
        // throw, and each costs one reset, hence two.
        val store = Store(MemoryBackend(failing = true))
        assertNull(store.get("k"))
        store.put("k", "v")
        assertEquals(2, store.resets)
    }

    @Test
    fun knownKeysAreReadFromMemoryAfterTheFirstRead() {
        val backend = MemoryBackend(failing = false)
        backend.values["known"] = "old"
        val store = KnownKeysStore(backend, setOf("known"))
        assertEquals("old", store.get("known"))
        // A change made directly on the backend is not seen, because the first read kept the value
        // in memory. put and remove go through the store and update that copy.
        backend.values["known"] = "changed behind the store"
        assertEquals("old", store.get("known"))
        store.put("known", "new")
        assertEquals("new", store.get("known"))
        store.remove("known")
        assertNull(store.get("known"))
    }
}
