package network

import app.platform.Platform
import core.LifecycleOwner
import http.HttpMethod
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.security.GeneralSecurityException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs the query parameters of a download URL of the chat server with the app's API key
 * (HMAC-SHA256 over the method, the path and the sorted parameters, with a timestamp), so that
 * the server can tell the link came from the app. The lifecycle owner is not needed for signing.
 */
class SecureUrlSigner(
    @Suppress("UNUSED_PARAMETER") owner: LifecycleOwner,
    private val platform: Platform,
    url: String
) {
    private val path: String = url.toHttpUrl().encodedPath

    /** [params] plus "timestamp" (ms) and "signature". */
    @Throws(GeneralSecurityException::class)
    fun sign(method: HttpMethod, params: Map<String, String>): Map<String, String> {
        val signed = LinkedHashMap(params)
        signed.remove("signature")
        signed["timestamp"] = System.currentTimeMillis().toString()
        val base = method.name + "&" + path + "&" + signed.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(platform.apiKey.toByteArray(), "HmacSHA256"))
        signed["signature"] = mac.doFinal(base.toByteArray()).joinToString("") { "%02x".format(it) }
        return signed
    }
}
