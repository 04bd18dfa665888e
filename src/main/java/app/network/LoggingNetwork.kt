/*
 * Times each request with nanoTime around the wrapped link, logging a debug line on an answer and
 * a warning on an ApiException before rethrowing it; other exceptions pass unlogged.
 */
package app.network

import android.util.Log
import app.exception.ApiException
import app.http.RequestData
import app.http.Response

/** Logs each request's field names, its status and time, or its failure (never field values). */
class LoggingNetwork(private val network: Network) : Network {

    override fun makeRequest(requestData: RequestData): Response {
        val fields = requestData.params.keys.joinToString(",")
        val start = System.nanoTime()
        try {
            val response = network.makeRequest(requestData)
            // Elapsed nanoseconds over 1_000_000 gives whole ms, e.g. 2_500_000 ns logs as 2 ms.
            Log.d(TAG, "[$fields] -> ${response.status} in ${(System.nanoTime() - start) / 1_000_000} ms")
            return response
        } catch (e: ApiException) {
            Log.w(TAG, "[$fields] failed: ${e.exceptionType.typeName} (${e.status})")
            throw e
        }
    }

    private companion object {
        const val TAG = "ChatSdk_Network"
    }
}
