package urls

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import signing.ParamsMapper

/** Rebuilds URLs with mapped query parameters. */
object UrlBuilder {
    /** [url] with its query parameters replaced by what [mapper] makes of them. */
    @JvmStatic
    fun build(url: String, mapper: ParamsMapper): HttpUrl {
        val parsed = url.toHttpUrl()
        val params = LinkedHashMap<String, String>()
        for (name in parsed.queryParameterNames) params[name] = parsed.queryParameter(name).orEmpty()
        val builder = parsed.newBuilder().query(null)
        for ((name, value) in mapper.map(params)) builder.addQueryParameter(name, value)
        return builder.build()
    }
}
