package app.cache

import okhttp3.Interceptor
import okhttp3.Response

/** The image client's interceptor: asks image hosts for the formats Android decodes. */
class ImageClientInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("Accept") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Accept", "image/webp,image/gif,image/*;q=0.8").build())
    }
}
