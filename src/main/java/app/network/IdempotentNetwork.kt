package app.network

import app.exception.ApiException
import app.http.RequestData
import app.http.Response
import app.platform.Platform
import java.util.UUID

/**
 * Adds an Idempotency-Key header: one key per [route] and [requestId], kept in the platform's
 * key store until [policy] says an answer spent it, so every retry of one request reuses it.
 */
class IdempotentNetwork(
    private val network: Network,
    private val platform: Platform,
    private val policy: IdempotentPolicy,
    private val route: String,
    private val requestId: String?
) : Network {

    override fun makeRequest(requestData: RequestData): Response {
        val keyName = "$route|${requestId ?: UUID.randomUUID()}"
        requestData.headers["Idempotency-Key"] = platform.idempotencyKeys.keyFor(keyName)
        try {
            val response = network.makeRequest(requestData)
            if (requestId == null || policy.isSpent(response.status)) platform.idempotencyKeys.remove(keyName)
            return response
        } catch (e: ApiException) {
            if (requestId == null || policy.isSpent(e.status)) platform.idempotencyKeys.remove(keyName)
            throw e
        }
    }
}
