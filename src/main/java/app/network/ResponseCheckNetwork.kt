/*
 * Checks only the first non-whitespace character, without parsing: "{oops" passes, while "[]" or
 * an empty body is thrown with the answer's status and body. Failures from below pass untouched.
 */
package app.network

import app.exception.ApiException
import app.exception.NetworkErrorType
import app.http.RequestData
import app.http.Response

/** Refuses a successful answer whose body is not a JSON object: INVALID_RESPONSE. */
class ResponseCheckNetwork(private val network: Network) : Network {

    override fun makeRequest(requestData: RequestData): Response {
        val response = network.makeRequest(requestData)
        if (!response.responseString.trimStart().startsWith("{")) {
            throw ApiException(NetworkErrorType.INVALID_RESPONSE, "no JSON object in the answer", null, response.status, response.responseString)
        }
        return response
    }
}
