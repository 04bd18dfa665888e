package flipboard.service

import android.content.Context
import app.network.ApiServiceFactory
import app.network.ProductionCookieJar
import com.google.gson.Gson
import flipboard.model.BoardsResponse
import flipboard.model.UserCommsItem
import flipboard.model.FeedItem
import flipboard.model.FlapObjectResult
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.toolbox.usage.UsageEvent
import i7.UserInfoProvider
import java.util.Locale
import java.util.UUID
import n6.AppConfigProvider
import n6.DisplayConfigProvider
import n6.FlapConfigProvider
import n6.LocaleProvider
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import wn.m_2
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The client of the app's API server ("flap"): its endpoints are in [FlapApi], reached as `api`,
 * `client` or `getService()`. Requests go to [FlapConfig.baseUrl] (the client is rebuilt when it
 * changes) and carry the common query parameters added by [ApiServiceFactory.createInterceptor].
 */
class FlapClient(private val context: Context) {
    private val cookieJar = ProductionCookieJar()
    private var builtFor: String? = null
    private var builtApi: FlapApi? = null

    private val appConfig = object : AppConfigProvider {
        override val appId: String = "newsapp"
    }

    private val displayConfig = object : DisplayConfigProvider {
        override val density: Float
            get() = context.resources.displayMetrics.density
        override val variant: String
            get() = if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"
    }

    private val localeConfig = object : LocaleProvider {
        override val language: String
            get() = Locale.getDefault().language
        override val localeCg: String
            get() = ContentService.currentLocale() ?: Locale.getDefault().toString()
    }

    private val flapConfig = object : FlapConfigProvider {
        override val debug: Boolean
            get() = runCatching { FlipboardManager.instance.isInternalBuild() }.getOrDefault(false)
        override val baseUrl: String
            get() = FlapConfig.baseUrl()
    }

    private val userInfo = object : UserInfoProvider {
        override val userId: String
            get() = runCatching { FlipboardManager.instance.user.uid }.getOrDefault("0")
        override val tuuid: String
            get() = installId()
        override val sessionKey: String = "s-" + UUID.randomUUID().toString().substring(0, 8)
    }

    /** The common query parameters (and `{uid}`) of every request. */
    val interceptor: Interceptor = ApiServiceFactory().createInterceptor(appConfig, displayConfig, localeConfig, flapConfig, userInfo)

    /** The endpoints at the current base URL. */
    val api: FlapApi
        get() = synchronized(this) {
            val baseUrl = FlapConfig.baseUrl()
            builtApi?.takeIf { builtFor == baseUrl } ?: build(baseUrl).also {
                builtApi = it
                builtFor = baseUrl
            }
        }

    val client: FlapApi
        get() = api

    fun getService(): FlapApi = api

    /** The OkHttp client the endpoints use (for callers that fetch other URLs of the server). */
    val httpClient: OkHttpClient by lazy {
        baseHttpClient().newBuilder().cookieJar(cookieJar).addInterceptor(interceptor).build()
    }

    private fun build(baseUrl: String): FlapApi {
        baseUrl.toHttpUrlOrNull()?.let { cookieJar.addHost(it.host) }
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(httpClient)
            .addCallAdapterFactory(RxCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(FlapApi::class.java)
    }

    private fun baseHttpClient(): OkHttpClient =
        runCatching { FlipboardManager.instance.networkManager.httpClient }.getOrNull() ?: OkHttpClient()

    /** The user's boards. */
    fun getBoards(): m_2<BoardsResponse> = api.getBoards()

    /**
     * Likes ([like] true) or unlikes the item [oid] seen in [section]; a usage event records the
     * action once the server took it.
     */
    fun likeItem(
        contentItem: FeedItem,
        itemForLikes: FeedItem,
        section: Section,
        oid: String,
        like: Boolean,
        navFrom: String?,
        fromSocialCard: Boolean,
        filter: UsageEvent.Filter?
    ): m_2<FlapObjectResult> {
        val call = if (like) api.like(oid, section.remoteId) else api.unlike(oid, section.remoteId)
        return call.E { result ->
            if (result.success) {
                // The item takes the new state and like count, and its observers (action bars) are told.
                itemForLikes.isLiked = like
                itemForLikes.updateCommentary(itemForLikes.commentary.apply {
                    counts["likes"] = (getCountForType("likes") + if (like) 1 else -1).coerceAtLeast(0)
                })
                UsageEvent(if (like) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike, UsageEvent.EventCategory.item)
                    .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.filter, filter)
                    .set(UsageEvent.CommonEventData.url, itemForLikes.sourceURL ?: contentItem.sourceURL)
                    .submit()
            }
        }
    }

    /** Reports the comment [commentId] by [commentAuthorId] on [item] in [section]. */
    fun reportComment(section: Section, item: FeedItem, commentId: String?, commentAuthorId: String?, type: String): m_2<FlipboardBaseResponse> =
        api.flagItem(item.id, section.remoteId, item.sourceURL, type, commentId, commentAuthorId)

    /** The outcome of a server call handed to a callback. */
    interface FlipboardCallback<T> {
        fun onSuccess(result: T)
        fun onError(message: String)
    }

    /** A random id made once per install, kept in the settings. */
    private fun installId(): String {
        val prefs = AppPreferences.open(context)
        return prefs.getString(KEY_TUUID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_TUUID, it).apply()
        }
    }

    private companion object {
        const val KEY_TUUID = "pref_key_tuuid"
    }

    /** The user comm [userCommsId] from the server. */
    fun getUserComm(userCommsId: String): m_2<UserCommsItem> = api.getUserComm(userCommsId)

    /** Likes or unlikes [item] in [section] for [user], and tells [callback] the server's answer. */
    fun like(user: User2, like: Boolean, section: Section, item: FeedItem, callback: FlipboardCallback<Map<String, Any>>) {
        val oid = item.feedItemSocialId ?: return callback.onError("item has no social id")
        (if (like) api.like(oid, section.remoteId) else api.unlike(oid, section.remoteId)).deliverTo(callback)
    }

    /** Shares [item] on its own service (e.g. a repost) from [section] for [user]. */
    fun share(user: User2, section: Section, item: FeedItem, callback: FlipboardCallback<Map<String, Any>>) {
        val oid = item.feedItemSocialId ?: return callback.onError("item has no social id")
        api.shareItem(oid, item.socialServiceName() ?: "flipboard", section.remoteId).deliverTo(callback)
    }

    /** Hides ([hide] true) or shows again [item] in [section] for the user. */
    fun hideItem(section: Section, item: FeedItem, hide: Boolean, callback: FlipboardCallback<Map<String, Any>>) {
        val oid = item.feedItemSocialId ?: return callback.onError("item has no social id")
        (if (hide) api.hideItem(section.remoteId, oid) else api.unhideItem(section.remoteId, oid)).deliverTo(callback)
    }

    /**
     * The address to share the section [sectionId] by, as (address, address): the server's short
     * link to it.
     */
    fun getShareUrl(context: Context, sectionId: String, title: String?, service: String?, isPrivate: Boolean, referrer: String?): Observable<Pair<String, String>> =
        api.shortenSection(sectionId, title).subscribeOn(Schedulers.io()).map { answer ->
            val url = answer.result?.takeIf { answer.success } ?: throw IllegalStateException(answer.errormessage ?: "no share link for $sectionId")
            Pair(url, url)
        }

    /** Hands the answer to [callback] on the main thread: its fields as a map, or the error's message. */
    private fun Observable<out FlapObjectResult>.deliverTo(callback: FlipboardCallback<Map<String, Any>>) {
        subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                if (answer.success) callback.onSuccess(listOfNotNull("success" to true, answer.result?.let { "result" to it }).toMap())
                else callback.onError(answer.errormessage ?: "request failed")
            }, { e -> callback.onError(e.message ?: e.toString()) })
    }
}
