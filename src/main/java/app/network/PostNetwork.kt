package app.network

import app.domain.Domain
import app.exception.ApiException
import app.exception.NetworkErrorType
import app.http.RequestData
import app.http.Response
import app.platform.Platform
import okhttp3.FormBody
import okhttp3.Request
import java.io.IOException

/**
 * The chain's last link: POSTs the form fields to [route] under the chat server's base URL (the
 * platform's setting), or with [get] GETs it with the fields in the query. A 2xx answer is
 * returned; 4xx is thrown as NON_RETRIABLE, 5xx as SERVER_ERROR and no answer as NO_CONNECTION,
 * each with the status and body.
 */
class PostNetwork @JvmOverloads constructor(private val route: String, private val domain: Domain, private val platform: Platform, private val get: Boolean = false) : Network {

    override fun makeRequest(requestData: RequestData): Response {
        val form = FormBody.Builder()
        form.add("platform-id", domain.appId)
        for ((name, value) in requestData.params) {
            if (value != null) form.add(name, value)
        }
        val fields = form.build()
        val url = platform.baseUrl.trimEnd('/') + route
        val request = if (get) Request.Builder().url(url + "?" + (0 until fields.size).joinToString("&") { fields.encodedName(it) + "=" + fields.encodedValue(it) })
            else Request.Builder().url(url).post(fields)
        for ((name, value) in requestData.headers) request.header(name, value)
        try {
            platform.httpClient.newCall(request.build()).execute().use { answer ->
                val body = answer.body?.string().orEmpty()
                val headers = answer.headers.associate { (name, value) -> name.lowercase() to value }
                val status = answer.code
                return when {
                    status in 200..299 -> Response(status, body, headers)
                    status in 400..499 -> throw ApiException(NetworkErrorType.NON_RETRIABLE, "HTTP $status", null, status, body)
                    else -> throw ApiException(NetworkErrorType.SERVER_ERROR, "HTTP $status", null, status, body)
                }
            }
        } catch (e: IOException) {
            throw ApiException(NetworkErrorType.NO_CONNECTION, e.message, e)
        }
    }
}
