package app.network

import app.exception.ApiException
import app.exception.NetworkErrorType
import app.http.RequestData
import app.http.Response
import app.platform.Platform

/**
 * Moves the user's auth token ([RequestUtils.AUTH_TOKEN]) from the form into the Authorization
 * header and adds the app's API key. With no token the request is not sent:
 * AUTH_TOKEN_NOT_PROVIDED.
 */
class AuthNetwork(private val network: Network, private val platform: Platform) : Network {

    override fun makeRequest(requestData: RequestData): Response {
        val token = requestData.params.remove(RequestUtils.AUTH_TOKEN)
        if (token.isNullOrEmpty()) throw ApiException(NetworkErrorType.AUTH_TOKEN_NOT_PROVIDED)
        requestData.headers["Authorization"] = "Bearer $token"
        requestData.headers["X-Api-Key"] = platform.apiKey
        return network.makeRequest(requestData)
    }
}
