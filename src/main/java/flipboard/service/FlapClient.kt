package flipboard.service

import android.content.Context
import flipboard.model.FeedItem
import flipboard.model.FlapObjectResult
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The client of the app's API server ("flap"): its endpoints are in [FlapApi], reached as `api`,
 * `client` or `getService()`.
 */
class FlapClient(private val context: Context) {
    /** The endpoints; built on first use. */
    val api: FlapApi by lazy { throw UnsupportedOperationException("FlapApi is not built yet") }

    val client: FlapApi
        get() = api

    fun getService(): FlapApi = api

    /** The answer to a request made through the client: the result, or the server's message. */
    interface FlipboardCallback<T> {
        fun onSuccess(result: T)

        fun onError(message: String)
    }

    /**
     * Likes or unlikes [itemForLikes] (the item that holds the social activity [oid]) for the user:
     * the item shows the new state at once and goes back when the server refuses; a success is
     * counted in the usage events.
     */
    fun likeItem(contentItem: FeedItem, itemForLikes: FeedItem, section: Section, oid: String, like: Boolean, navFrom: String, fromSocialCard: Boolean, filter: UsageEvent.Filter?): Observable<Map<String, Any>> {
        itemForLikes.setLiked(like)
        return (if (like) api.like(oid, itemForLikes.socialServiceName()) else api.unlike(oid, itemForLikes.socialServiceName()))
            .subscribeOn(Schedulers.io())
            .map { result -> if (result["success"] == true) result else throw IllegalStateException("like refused: " + result["errormessage"]) }
            .doOnNext {
                UsageEvent.create(if (like) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike, UsageEvent.EventCategory.item, filter)
                    .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.type, if (fromSocialCard) "social_card" else contentItem.type)
                    .submit()
            }
            .doOnError { itemForLikes.setLiked(!like) }
    }

    /** Likes or unlikes [item] on its service and tells [callback] how it went. */
    fun like(user: User2, like: Boolean, section: Section, item: FeedItem, callback: FlipboardCallback<Map<String, Any>>) {
        val oid = item.getFeedItemSocialId() ?: return callback.onError("item has no social id")
        (if (like) api.like(oid, item.socialServiceName()) else api.unlike(oid, item.socialServiceName())).deliverTo(callback)
    }

    /** Shares [item] on its service (the service's own share, e.g. a repost) for the user. */
    fun share(user: User2, section: Section, item: FeedItem, callback: FlipboardCallback<Map<String, Any>>) {
        val oid = item.getFeedItemSocialId() ?: return callback.onError("item has no social id")
        api.share(oid, item.socialServiceName(), section.remoteId).deliverTo(callback)
    }

    /** Hides or shows again [item] in [section] for the user. */
    fun hideItem(section: Section, item: FeedItem, hide: Boolean, callback: FlipboardCallback<Map<String, Any>>) {
        val oid = item.getFeedItemSocialId() ?: return callback.onError("item has no social id")
        (if (hide) api.hideItem(section.remoteId, oid) else api.unhideItem(section.remoteId, oid)).deliverTo(callback)
    }

    /** Reports the comment [commentId] by [commentAuthorId] on [item], from [type] (a page). */
    fun reportComment(section: Section, item: FeedItem, commentId: String?, commentAuthorId: String?, type: String): Observable<FlipboardBaseResponse> =
        api.flagComment(item.getFeedItemSocialId(), section.remoteId, item.sourceURL, type, commentId, commentAuthorId)

    /**
     * The web address to share a section by: (its address, its short address), which are the same
     * when the server has no short one.
     */
    fun getShareUrl(context: Context, sectionId: String, title: String?, service: String?, isPrivate: Boolean, referrer: String?): Observable<Pair<String, String>> =
        api.sectionShareUrl(sectionId, title, service).subscribeOn(Schedulers.io()).map { result ->
            val url = result["url"] as? String ?: throw IllegalStateException("no share URL for $sectionId")
            Pair(url, result["shortURL"] as? String ?: url)
        }

    private fun Observable<Map<String, Any>>.deliverTo(callback: FlipboardCallback<Map<String, Any>>) {
        subscribeOn(Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result["success"] == true) callback.onSuccess(result) else callback.onError(result["errormessage"] as? String ?: "request failed")
            }, { e -> callback.onError(e.message ?: e.toString()) })
    }
}

/** The API server's endpoints (Retrofit). */
interface FlapApi {
    /** Likes the social activity [oid] on [service]. */
    @GET("v1/social/like/{uid}")
    fun like(@Query("oid") oid: String, @Query("service") service: String): Observable<Map<String, Any>>

    @GET("v1/social/unlike/{uid}")
    fun unlike(@Query("oid") oid: String, @Query("service") service: String): Observable<Map<String, Any>>

    /** Shares the social activity [oid] on its [service] from [sectionId]. */
    @GET("v1/social/share/{uid}")
    fun share(@Query("oid") oid: String, @Query("service") service: String, @Query("sectionid") sectionId: String): Observable<Map<String, Any>>

    @GET("v1/social/hideItem/{uid}")
    fun hideItem(@Query("sectionid") sectionId: String, @Query("oid") oid: String): Observable<Map<String, Any>>

    @GET("v1/social/unhideItem/{uid}")
    fun unhideItem(@Query("sectionid") sectionId: String, @Query("oid") oid: String): Observable<Map<String, Any>>

    /** Flags an item as inappropriate; [type] names the page it was flagged from. */
    @GET("v1/social/flagItem/{uid}")
    fun flagItem(@Query("oid") oid: String?, @Query("section") sectionId: String?, @Query("url") url: String?, @Query("type") type: String?): Observable<FlipboardBaseResponse>

    /** Flags a section's cover. */
    @GET("v1/social/flagItem/{uid}")
    fun flagSectionCover(@Query("section") sectionId: String?, @Query("type") type: String?): Observable<FlipboardBaseResponse>

    /** Flags a comment [commentId] by [commentAuthorId] on the item [oid]. */
    @GET("v1/social/flagItem/{uid}")
    fun flagComment(@Query("oid") oid: String?, @Query("section") sectionId: String?, @Query("url") url: String?, @Query("type") type: String?,
                    @Query("commentid") commentId: String?, @Query("fuid") commentAuthorId: String?): Observable<FlipboardBaseResponse>

    /** Reports the user [userId], seen in [sectionId]. */
    @GET("v1/social/reportUser/{uid}")
    fun reportUser(@Query("fuid") userId: String, @Query("section") sectionId: String): Observable<FlipboardBaseResponse>

    /** Votes a comment up or down. */
    @GET("v1/social/voteComment/{uid}")
    fun voteComment(@Query("commentid") commentId: String?, @Query("vote") vote: String): Observable<FlipboardBaseResponse>

    /** Flips [url] with [message] into the magazine [sectionId] ([targets]). */
    @GET("v1/social/compose/{uid}")
    fun composeFlip(@Query("message") message: String?, @Query("service") service: String?, @Query("url") url: String?, @Query("sectionid") sectionId: String?,
                    @Query("target") targets: List<String?>?, @Query("link") link: List<String?>?): Observable<FlapObjectResult>

    @GET("v1/social/block/{uid}")
    fun blockUsers(@Query("serviceUserid") userIds: List<String>, @Query("service") service: String): Observable<FlapObjectResult>

    @GET("v1/social/unblock/{uid}")
    fun unblockUsers(@Query("serviceUserid") userIds: List<String>, @Query("service") service: String): Observable<FlapObjectResult>

    /** The web address of a section, to share it. */
    @GET("v1/social/shortenSection/{uid}")
    fun sectionShareUrl(@Query("sectionid") sectionId: String, @Query("title") title: String?, @Query("service") service: String?): Observable<Map<String, Any>>
}
