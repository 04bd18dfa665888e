/*
 * Exercises the resource cache against a local API server. One fetch returns the body bytes
 * together with the content type. A cache-only lookup then finds the resource until clearCache()
 * empties it. A missing resource gives no value and leaves nothing cached. The server is started
 * before each test and stopped after it.
 */
package app.cache

import flipboard.app.AppRunner
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ApiServer

@RunWith(AppRunner::class)
class ResourceCacheTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        server = ApiServer.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun downloadsKeepsAndClears() {
        val url = server.baseUrl + "/v1/static/services.json"
        // The emitted wrapper's value pairs the body bytes (first) with the content type (second),
        // and blockingFirst waits for that first emission.
        val fetched = ResourceCache.fetchImage(url).blockingFirst().value!!
        assertTrue(String(fetched.first!!).contains("\"services\""))
        assertEquals("application/json; charset=utf-8", fetched.second)

        // Kept on disk: a cache-only request finds it.
        assertNotNull(ResourceCache.getFromDefaultCache(url))
        // After clearing, the same cache-only lookup returns null, so the entry was removed and
        // not only hidden.
        ResourceCache.clearCache()
        assertNull(ResourceCache.getFromDefaultCache(url))
    }

    @Test
    fun aMissingResourceGivesNothing() {
        // A 404 still emits, but with a null value.
        assertNull(ResourceCache.fetchImage(server.baseUrl + "/img/404").blockingFirst().value)
        // The hasInCache check uses the app's own HTTP client.
        assertFalse(ResourceCache.hasInCache(server.baseUrl + "/img/404", FlipboardManager.instance.networkManager.httpClient))
    }
}
