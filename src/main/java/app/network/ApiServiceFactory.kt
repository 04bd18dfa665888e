/*
 * Produces the API client: createInterceptor wraps applyFlapHeaders, which rewrites each request's
 * URL with shared query parameters and the user id, and createService builds SocialService on a
 * copy of the given client with the factory's one cookie jar and the two passed interceptors. Each
 * createService call also adds its base URL's host to that jar, which the factory keeps for its
 * lifetime.
 */
package app.network

import de.CallAdapterFactory
import retrofit2.Converter
import retrofit2.Retrofit
import n6.AppConfigProvider
import n6.DisplayConfigProvider
import n6.FlapConfigProvider
import n6.LocaleProvider
import i7.UserInfoProvider
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.Locale

/**
 * Builds the Retrofit [SocialService] and the interceptor that adds the API server's common query
 * parameters (lang, locale_cg, screensize, variant, app, userid, jobid, tuuid) and fills `{uid}`.
 */
class ApiServiceFactory {

    private val cookieJar = ProductionCookieJar()

    fun createInterceptor(
        appConfigProvider: AppConfigProvider,
        displayConfigProvider: DisplayConfigProvider,
        localeProvider: LocaleProvider,
        flapConfigProvider: FlapConfigProvider,
        userInfoProvider: UserInfoProvider
    ) = Interceptor { chain -> applyFlapHeaders(flapConfigProvider, userInfoProvider, localeProvider, displayConfigProvider, appConfigProvider, chain) }

    private fun applyFlapHeaders(
        flapConfigProvider: FlapConfigProvider,
        userInfoProvider: UserInfoProvider,
        localeProvider: LocaleProvider,
        displayConfigProvider: DisplayConfigProvider,
        appConfigProvider: AppConfigProvider,
        chain: Interceptor.Chain
    ): Response {
        val url = chain.request().url
        // A userid already in the query is kept, is not added again, and also fills {uid}.
        val uuid = url.queryParameter("userid")
        // A fresh id per request, used for jobid and in the debug header, so both carry the same
        // value.
        val sessionKey = SessionIdGenerator.nextId()

        val httpUrlBuilder = url.newBuilder()

        // only add lang when the request doesn't already carry one
        if (url.queryParameter("lang") == null) {
            // addQueryParameter appends, so the parameters added below without a check go on next
            // to any existing ones of that name.
            httpUrlBuilder.addQueryParameter("lang", localeProvider.language)
        }
        httpUrlBuilder.addQueryParameter("locale_cg", localeProvider.localeCg)

        // One decimal place, e.g. 1.33 becomes "1.3". The root locale applies, so the separator
        // is always a dot.
        val screenSize = String.format(Locale.ROOT, "%.1f", displayConfigProvider.density)
        httpUrlBuilder.addQueryParameter("screensize", screenSize)

        httpUrlBuilder.addQueryParameter("variant", displayConfigProvider.variant)

        httpUrlBuilder.addQueryParameter("app", appConfigProvider.appId)

        if (uuid == null) {
            val queryUserId = userInfoProvider.userId
            httpUrlBuilder.addQueryParameter("userid", queryUserId)
        }

        httpUrlBuilder.addQueryParameter("jobid", sessionKey)
        httpUrlBuilder.addQueryParameter("tuuid", userInfoProvider.tuuid)

        // replace the {uid} path segment (wherever it stands) with the request's user id
        if (url.pathSegments.indexOf("{uid}") >= 0) {
            // Only the first {uid} segment is set; for v1/social/commentary/{uid} that is index 3,
            // replaced by the query's userid or else the provider's.
            val substitution = uuid ?: userInfoProvider.userId
            httpUrlBuilder.setPathSegment(url.pathSegments.indexOf("{uid}"), substitution)
        }

        val finalUrl = httpUrlBuilder.build()

        // The rebuilt request keeps the original method, headers and body; only the URL changes.
        val requestBuilder: okhttp3.Request.Builder = chain.request().newBuilder()
            .url(finalUrl)

        if (flapConfigProvider.debug) {
            // The header joins the user's session key and this request's id with a hyphen.
            requestBuilder.header("jaeger-debug-id", userInfoProvider.sessionKey + "-" + sessionKey)
        }

        return chain.proceed(requestBuilder.build())
    }

    fun createService(
        okHttpClient: OkHttpClient,
        flapConfigProvider: FlapConfigProvider,
        flapUrlInterceptor: Interceptor,
        sharedDataInterceptor: Interceptor,
        converterFactories: Set<Converter.Factory>
    ): SocialService? {
        val host = flapConfigProvider.baseUrl
        // The jar keeps the API server's cookies, so it must know the host the base URL names.
        host.toHttpUrlOrNull()?.let { cookieJar.addHost(it.host) }

        // The copy starts from the given client's settings; the given client itself is left
        // unchanged.
        val newBuilder = okHttpClient.newBuilder()
        newBuilder.cookieJar(cookieJar)
        // These run after any application interceptors the client already has, flapUrlInterceptor
        // first.
        newBuilder.interceptors().addAll(
            listOf<Interceptor>(
                flapUrlInterceptor,
                sharedDataInterceptor
            )
        )
        val client = newBuilder.build()

        val retrofitBuilder = Retrofit.Builder()

        retrofitBuilder.client(client)

        if (!host.endsWith("/")) {
            retrofitBuilder.baseUrl("$host/")
        } else {
            retrofitBuilder.baseUrl(host)
        }

        converterFactories.forEach { retrofitBuilder.addConverterFactory(it) }

        retrofitBuilder.addCallAdapterFactory(CallAdapterFactory())

        return retrofitBuilder.build().create<SocialService>(
                SocialService::class.java
        )
    }
}
