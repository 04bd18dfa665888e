package app.network

import app.http.RequestData
import app.http.Response

/** Drops form fields without a value, so that no "null" is ever sent. */
class GuardNetwork(private val network: Network) : Network {

    override fun makeRequest(requestData: RequestData): Response {
        requestData.params.values.removeAll { it == null }
        return network.makeRequest(requestData)
    }
}
