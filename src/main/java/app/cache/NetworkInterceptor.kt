package app.cache

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The download cache's network interceptor: responses that say nothing about caching are kept
 * for a day, so the disk cache can answer later (also cache-only) requests for them.
 */
class NetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful || response.header("Cache-Control") != null || response.header("Expires") != null) {
            return response
        }
        return response.newBuilder().header("Cache-Control", "public, max-age=$ONE_DAY_SECONDS").build()
    }

    private companion object {
        const val ONE_DAY_SECONDS = 24 * 60 * 60
    }
}
