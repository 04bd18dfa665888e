package app.network

import app.http.RequestData
import app.http.Response

/**
 * One link of a chat request chain. The last link ([PostNetwork]) talks HTTP; each other link
 * wraps the next one and adds one concern (headers, auth, error mapping, logging...).
 * Failures are thrown as [app.exception.ApiException].
 */
interface Network {
    /** Sends [requestData] through this link and the ones it wraps. */
    fun makeRequest(requestData: RequestData): Response
}
