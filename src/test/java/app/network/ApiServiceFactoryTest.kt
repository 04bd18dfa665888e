/*
 * Checks the interceptor that ApiServiceFactory builds from five config providers by running it
 * inside a real OkHttpClient. The next interceptor in that client answers every call with an empty
 * 200 reply and records the request it received. Each test calls send, then asserts on the
 * recorded request's query parameters, path segments and headers. The debug field is read through
 * a getter on every request, so a test can flip it between two sends to see the debug-only header
 * appear.
 */
package app.network

import flipboard.app.AppRunner
import i7.UserInfoProvider
import java.util.Locale
import n6.AppConfigProvider
import n6.DisplayConfigProvider
import n6.FlapConfigProvider
import n6.LocaleProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs under Robolectric: OkHttp's platform probe loads Conscrypt, which must first be loaded
 * inside the Android sandbox.
 */
@RunWith(AppRunner::class)
class ApiServiceFactoryTest {
    /**
     * Read live by the FlapConfigProvider getter in send, so changing it affects only the calls
     * made after the change.
     */
    private var debug = false

    /**
     * Builds a fresh interceptor and client on every call and returns the request as it left the
     * factory's interceptor, after its rewriting. The response is closed before returning.
     */
    private fun send(url: String): Request {
        var seen: Request? = null
        val interceptor = ApiServiceFactory().createInterceptor(
            object : AppConfigProvider { override val appId = "newsapp" },
            object : DisplayConfigProvider {
                // addsTheCommonQueryParameters expects this density to appear as screensize "2.6"
                // when the default locale is Locale.US.
                override val density = 2.625f
                override val variant = "phone"
            },
            object : LocaleProvider {
                override val language = "de"
                override val localeCg = "de_DE"
            },
            object : FlapConfigProvider {
                override val debug get() = this@ApiServiceFactoryTest.debug
                // Port 1 is never contacted, because the recording interceptor answers without
                // calling proceed.
                override val baseUrl = "http://127.0.0.1:1"
            },
            object : UserInfoProvider {
                override val userId = "1234"
                override val tuuid = "t-1"
                override val sessionKey = "s1"
            }
        )
        // The last interceptor answers in place of the network and keeps the request it got.
        val client = OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(Interceptor { chain ->
            seen = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("{}".toResponseBody()).build()
        }).build()
        client.newCall(Request.Builder().url(url).build()).execute().close()
        // The !! fails the test if the factory's interceptor answered by itself instead of passing
        // the request on.
        return seen!!
    }

    @Test
    fun addsTheCommonQueryParameters() {
        // The default locale is pinned to US so the density's decimal formatting is predictable.
        // The finally block restores it so later tests keep their own locale.
        val defaultLocale = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            // %7Buid%7D is the URL-encoded {uid} placeholder, which the test expects to be
            // replaced by the provider's userId 1234.
            val url = send("http://127.0.0.1:1/v1/social/commentary/%7Buid%7D?oid=a").url
            assertEquals("de", url.queryParameter("lang"))
            assertEquals("de_DE", url.queryParameter("locale_cg"))
            assertEquals("2.6", url.queryParameter("screensize"))
            assertEquals("phone", url.queryParameter("variant"))
            assertEquals("newsapp", url.queryParameter("app"))
            assertEquals("1234", url.queryParameter("userid"))
            assertEquals("t-1", url.queryParameter("tuuid"))
            // Only the shape of jobid is checked: "a-" followed by eight lowercase letters or
            // digits.
            assertTrue(url.queryParameter("jobid")!!.matches(Regex("a-[a-z0-9]{8}")))
            assertEquals(listOf("v1", "social", "commentary", "1234"), url.pathSegments)
        } finally {
            Locale.setDefault(defaultLocale)
        }
    }

    @Test
    fun keepsTheCallersLangAndUserid() {
        // When the caller already supplies lang and userid, each must appear exactly once with the
        // caller's value. queryParameterValues can show this, whereas queryParameter would only
        // return the first value.
        val url = send("http://127.0.0.1:1/v1/x/%7Buid%7D?lang=fr&userid=99").url
        assertEquals(listOf("fr"), url.queryParameterValues("lang"))
        assertEquals(listOf("99"), url.queryParameterValues("userid"))
        // {uid} takes the caller's userid.
        assertEquals("99", url.pathSegments.last())
    }

    @Test
    fun fillsUidAsTheFirstSegmentToo() {
        // The placeholder is replaced wherever it sits in the path, here as the first segment.
        assertEquals(listOf("1234", "feed"), send("http://127.0.0.1:1/%7Buid%7D/feed").url.pathSegments)
    }

    @Test
    fun sendsTheTracingHeaderOnlyInDebug() {
        assertNull(send("http://127.0.0.1:1/v1/a").header("jaeger-debug-id"))
        debug = true
        val request = send("http://127.0.0.1:1/v1/a")
        // In debug mode the header is the session key, a dash, then the same jobid placed on the
        // query, so both name one request.
        assertEquals("s1-" + request.url.queryParameter("jobid"), request.header("jaeger-debug-id"))
    }
}
