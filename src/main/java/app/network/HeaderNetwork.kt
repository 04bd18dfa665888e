package app.network

import app.http.RequestData
import app.http.Response
import app.platform.Platform
import java.util.Locale

/** Adds the headers every chat request carries: what it accepts, the language and the client. */
class HeaderNetwork(private val network: Network, private val platform: Platform) : Network {

    override fun makeRequest(requestData: RequestData): Response {
        requestData.headers["Accept"] = "application/json"
        requestData.headers["Accept-Language"] = Locale.getDefault().toLanguageTag()
        requestData.headers["User-Agent"] = platform.userAgent
        return network.makeRequest(requestData)
    }
}
