package app.network

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps one cookie list for the API server's hosts only (the two listed ones and those added with
 * [addHost]). Every other host gets no cookies and cannot replace the stored ones.
 */
class ProductionCookieJar : CookieJar {
    private var cookies: List<Cookie> = listOf()
    private val hosts: MutableSet<String> = java.util.concurrent.CopyOnWriteArraySet(listOf("prod.api.example", "staging.api.example"))

    /** Lets the jar keep cookies for [host] too (the host of the base URL in use). */
    fun addHost(host: String) {
        hosts.add(host)
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (isProductionHost(url)) {
            // Each response replaces stored cookies with the same name, domain and path; expired ones are dropped.
            this.cookies = this.cookies.filterNot { old -> cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path } } +
                    cookies.filter { it.expiresAt > System.currentTimeMillis() }
        }
    }
    override fun loadForRequest(url: HttpUrl) =
            if (isProductionHost(url)) cookies else emptyList()

    private fun isProductionHost(url: HttpUrl) = url.host in hosts
}
