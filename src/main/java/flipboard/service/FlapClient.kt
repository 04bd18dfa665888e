package flipboard.service

import android.content.Context
import flipboard.model.FeedItem
import flipboard.model.FlapObjectResult
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import wn.m_2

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

    /** Likes or unlikes [item] in [section] for [user], and tells [callback] the server's answer. */
    fun like(user: User2, like: Boolean, section: Section, item: FeedItem, callback: FlipboardCallback<Map<String, Any>>) {
        val oid = item.getFeedItemSocialId() ?: return callback.onError("item has no social id")
        (if (like) api.like(oid, section.remoteId) else api.unlike(oid, section.remoteId)).deliverTo(callback)
    }

    /** Shares [item] on its own service (e.g. a repost) from [section] for [user]. */
    fun share(user: User2, section: Section, item: FeedItem, callback: FlipboardCallback<Map<String, Any>>) {
        val oid = item.getFeedItemSocialId() ?: return callback.onError("item has no social id")
        api.shareItem(oid, item.socialServiceName(), section.remoteId).deliverTo(callback)
    }

    /** Hides ([hide] true) or shows again [item] in [section] for the user. */
    fun hideItem(section: Section, item: FeedItem, hide: Boolean, callback: FlipboardCallback<Map<String, Any>>) {
        val oid = item.getFeedItemSocialId() ?: return callback.onError("item has no social id")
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
                else callback.onError(answer.errormessage ?: answer.displaymessage ?: "request failed")
            }, { e -> callback.onError(e.message ?: e.toString()) })
    }
}
