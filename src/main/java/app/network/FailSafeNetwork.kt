package app.network

import app.exception.ApiException
import app.exception.NetworkErrorType
import app.http.RequestData
import app.http.Response

/** Turns any unexpected runtime failure below it into an [ApiException] of type UNKNOWN. */
class FailSafeNetwork(private val network: Network) : Network {

    override fun makeRequest(requestData: RequestData): Response = try {
        network.makeRequest(requestData)
    } catch (e: ApiException) {
        throw e
    } catch (e: RuntimeException) {
        throw ApiException(NetworkErrorType.UNKNOWN, e.message, e)
    }
}
