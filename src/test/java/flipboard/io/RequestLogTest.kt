/*
 * Plain JUnit tests, run without Robolectric, of the request log. An OkHttp client carrying the
 * log's interceptor makes one call that is answered and one that fails. The check of which URLs
 * count as ad requests needs no network.
 */
package flipboard.io

import flipboard.model.RequestLogEntry
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import server.ApiServer

/** The request log the bug report attaches: what it records, and which requests count as ad requests. */
class RequestLogTest {
    @Test
    fun recordsAnswersAndFailuresNewestFirst() {
        val server = ApiServer.start()
        val client = OkHttpClient.Builder().addInterceptor(RequestLog.interceptor).build()
        client.newCall(Request.Builder().url(server.baseUrl + "/v1/nothing/here").build()).execute().close()
        server.stop()
        // The server is gone: the request fails without an answer.
        runCatching { client.newCall(Request.Builder().url(server.baseUrl + "/v1/static/config.json").build()).execute() }
        // Entries come newest first, so the failed call comes before the 404. A failure is logged
        // with code 0 and its error text.
        val (failed, answered) = RequestLog.entries().take(2)
        assertEquals(404, answered.code)
        assertTrue(answered.url.endsWith("/v1/nothing/here"))
        assertEquals(0, failed.code)
        assertTrue(failed.error!!.isNotEmpty())
    }

    @Test
    fun adRequestsGoToTheAdHosts() {
        assertTrue(RequestLogEntry.isAdApiRequest("https://ad.newsapp.example/v1/ads"))
        assertTrue(RequestLogEntry.isAdApiRequest("https://ad-beta.newsapp.example/v1/ads"))
        assertFalse(RequestLogEntry.isAdApiRequest("https://api.newsapp.example/v1/ads"))
        // A string that isn't a URL is reported as not an ad request, not raised as an error.
        assertFalse(RequestLogEntry.isAdApiRequest("not a url"))
    }
}
