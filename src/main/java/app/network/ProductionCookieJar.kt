package app.network

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps one cookie list for the two listed hosts only. Every other host gets no cookies and cannot
 * replace the stored ones.
 */
class ProductionCookieJar : CookieJar {
    private var cookies: List<Cookie> = listOf()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (isProductionHost(url)) {
            // Each response replaces the whole stored list, so an empty list clears it.
            this.cookies = cookies
        }
    }
    override fun loadForRequest(url: HttpUrl) =
            if (isProductionHost(url)) cookies else emptyList()

    private fun isProductionHost(url: HttpUrl) = url.host == "prod.api.example" || url.host == "staging.api.example"
}
