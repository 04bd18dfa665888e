/*
 * Checks that values written through PersistentKeyValueStore can be read by a new instance built
 * on the same context, so they are stored and not only held in the instance. It also checks that a
 * null string put deletes a key, that clear() empties the store, and that putAll stores entries of
 * mixed types.
 */
package settings

import flipboard.app.AppRunner
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class PersistentKeyValueStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun valuesOutliveTheStoreAndNullRemovesAKey() {
        // Writes one value of each typed setter, plus a list through the untyped put.
        val store = PersistentKeyValueStore(context)
        store.putString("sdkLanguage", "fr")
        store.putString("key_support_device_id", "device-1")
        store.putBoolean("fullPrivacy", true)
        store.putLong("server_time_delta", 42L)
        store.putFloat("periodicReviewInterval", 1.5f)
        store.put("customerSatisfactionSurvey", arrayListOf("a", "b"))

        // A second instance over the same context reads every value back, which shows the values
        // were persisted rather than cached in the first instance.
        val reopened = PersistentKeyValueStore(context)
        assertEquals("fr", reopened.getString("sdkLanguage"))
        assertEquals("device-1", reopened.getString("key_support_device_id"))
        assertEquals(true, reopened.getBoolean("fullPrivacy", false))
        assertEquals(42L, reopened.getLong("server_time_delta", 0L))
        assertEquals(1.5f, reopened.getFloat("periodicReviewInterval", 0f))
        assertEquals(arrayListOf("a", "b"), reopened.get("customerSatisfactionSurvey"))

        // A null put removes the key (known or not), so the default comes back.
        reopened.putString("sdkLanguage", null)
        reopened.putString("key_support_device_id", null)
        assertNull(reopened.getString("sdkLanguage"))
        // With the key removed, a fresh instance falls back to the given default "en".
        assertEquals("en", PersistentKeyValueStore(context).getStringWithDefault("sdkLanguage", "en"))
        assertNull(PersistentKeyValueStore(context).getString("key_support_device_id"))

        reopened.clear()
        // After clear(), a fresh instance returns the caller's default false for a key that had
        // been stored as true.
        assertEquals(false, PersistentKeyValueStore(context).getBoolean("fullPrivacy", false))
    }

    @Test
    fun putAllWritesEveryEntry() {
        val store = PersistentKeyValueStore(context)
        // The map mixes a Boolean, a String and an Int; each is written with its own type, so the
        // typed getters read them back.
        store.putAll(mapOf("requireEmail" to true, "headerText" to "Hi", "other" to 3))
        assertEquals(true, store.getBoolean("requireEmail", false))
        assertEquals("Hi", store.getString("headerText"))
        assertEquals(3, PersistentKeyValueStore(context).getInteger("other", 0))
    }
}
