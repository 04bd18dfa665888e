package flipboard.service

import android.content.Context
import flipboard.model.BlockedUsersResponse
import flipboard.model.FlapObjectResult
import flipboard.model.RecommendedBoardsResponse
import flipboard.model.UserInfo
import flipboard.model.flapresponse.CheckEmailResponse
import flipboard.model.flapresponse.CheckUsernameResponse
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import flipboard.model.FeedPage
import okhttp3.ResponseBody
import retrofit2.http.Query
import flipboard.model.NearbyLocationsResponse
import flipboard.model.UserCommsItem
import flipboard.model.UserCommsResponse
import wn.m_2
import flipboard.model.FeedItem
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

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

    /** The user comm [userCommsId] from the server. */
    fun getUserComm(userCommsId: String): m_2<UserCommsItem> = api.getUserComm(userCommsId)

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

/** The API server's endpoints (Retrofit). */
interface FlapApi {
    // Accounts and login (acct).

    /** Whether nobody has [username] yet. */
    @GET("v1/flipboard/checkUsername")
    fun checkUsernameAvailability(@Query("username") username: String): Observable<CheckUsernameResponse>

    /** Whether [email] can start a new account; errorcode 3109 means an account already has it. */
    @GET("v1/flipboard/checkEmail")
    fun checkEmail(@Query("email") email: String): Observable<CheckEmailResponse>

    /** Signs in with a username or email and a password. */
    @FormUrlEncoded
    @POST("v1/flipboard/login")
    fun loginWithPassword(
        @Field("username") usernameOrEmail: String,
        @Field("firstName") firstName: String?,
        @Field("password") password: String,
        @Field("email") email: String?,
        @Field("loginService") loginService: String,
        @Field("lastName") lastName: String?
    ): Observable<UserInfo>

    /** Signs in with an email and a password; with [signup] true a new account is made for it. */
    @FormUrlEncoded
    @POST("v1/flipboard/loginWithEmail")
    fun loginWithEmail(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("signup") signup: Boolean?
    ): Observable<UserInfo>

    /** Emails a login link for [email]. */
    @FormUrlEncoded
    @POST("v1/flipboard/requestLoginLink")
    fun requestMagicLink(@Field("email") email: String): Observable<FlapObjectResult>

    /** Signs in with the token of an emailed login link. */
    @FormUrlEncoded
    @POST("v1/flipboard/loginWithLink")
    fun loginWithMagicLink(@Field("email") email: String, @Field("token") token: String): Observable<UserInfo>

    /** Signs in with a sign-in provider's token. */
    @FormUrlEncoded
    @POST("v1/flipboard/loginWithService")
    fun loginWithService(
        @Field("service") service: String,
        @Field("token") token: String,
        @Field("displayName") displayName: String?,
        @Field("email") email: String?
    ): Observable<UserInfo>

    /** Makes an account from a sign-in provider's token. */
    @FormUrlEncoded
    @POST("v1/flipboard/createAccountWithService")
    fun createAccountWithService(
        @Field("service") service: String,
        @Field("token") token: String,
        @Field("displayName") displayName: String?,
        @Field("email") email: String?
    ): Observable<UserInfo>

    /** Changes the signed-in account's name, avatar, bio and username (null leaves a value as it is). */
    @FormUrlEncoded
    @POST("v1/flipboard/updateAccount")
    fun updateAccount(
        @Field("name") name: String?,
        @Field("image") image: String?,
        @Field("bio") bio: String?,
        @Field("username") username: String?
    ): Observable<UserInfo>

    /** The users the signed-in user has blocked on [service]. */
    @GET("v1/social/blockedUsers")
    fun getBlockedUsers(@Query("service") service: String): Observable<BlockedUsersResponse>

    /** Unblocks the users with [unblockedUserIds] on [service]. */
    @FormUrlEncoded
    @POST("v1/social/updateBlockedUsers")
    fun updateBlockedUsers(@Field("userid") unblockedUserIds: List<String>, @Field("service") service: String): Observable<FlapObjectResult>

    /** Makes the signed-in user's own account private or public. */
    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountPrivacy")
    fun updateAccountPrivacy(@Field("private") isPrivate: Boolean): Observable<FlapObjectResult>

    /** Stores the user's state (JSON) on the server. */
    @FormUrlEncoded
    @POST("v1/flipboard/userState")
    fun putUserState(@Field("state") stateJson: String): Observable<FlapObjectResult>

    /** The editorial topics the topic picker offers. */
    @GET("v1/content/recommendedBoards")
    fun recommendedBoards(): Observable<RecommendedBoardsResponse>
    /**
     * A page of a section's feed: the first when [pageKey] is null, else the one that key names.
     * [limit] caps the number of items; [newestFirst] orders them by date, newest first.
     */
    @GET("v1/sections/feed")
    fun sectionFeed(
        @Query("section") sectionId: String,
        @Query("pageKey") pageKey: String?,
        @Query("limit") limit: Int?,
        @Query("newestFirst") newestFirst: Boolean
    ): Observable<FeedPage>

    /** Stories related to a section's, as a stream of feed items (groups of related items). */
    @GET("v1/sections/related")
    fun getRelatedStories(@Query("section") sectionId: String): Observable<ResponseBody>
    /** Local topics near a place; general ones (defaultLocations) when none is near. */
    @GET("v1/content/nearbyLocations/{uid}")
    fun getNearbyLocations(@Query("lat") latitude: Double, @Query("lon") longitude: Double): m_2<NearbyLocationsResponse>

    /** The user comms (tips, announcements, education pages) the server has for the user. */
    @get:GET("v1/users/userComms/{uid}")
    val edus: m_2<UserCommsResponse>

    /** One user comm by its id. */
    @GET("v1/users/userComm/{uid}")
    fun getUserComm(@Query("id") userCommsId: String): m_2<UserCommsItem>

    // Social actions (cache).

    /** Flips [url] into the magazines [targets], with a caption [message]. */
    @POST("v1/social/compose/{uid}")
    @FormUrlEncoded
    fun composeFlip(
        @Field("message") message: String?,
        @Field("service") service: String?,
        @Field("url") url: String?,
        @Field("sectionid") sectionId: String?,
        @Field("target") targets: List<String?>?,
        @Field("link") links: List<String>?
    ): m_2<FlapObjectResult>

    /** Likes an item. */
    @POST("v1/social/like/{uid}")
    @FormUrlEncoded
    fun like(@Field("oid") oid: String, @Field("sectionid") sectionId: String?): m_2<FlapObjectResult>

    /** Takes a like back. */
    @POST("v1/social/unlike/{uid}")
    @FormUrlEncoded
    fun unlike(@Field("oid") oid: String, @Field("sectionid") sectionId: String?): m_2<FlapObjectResult>

    /** Votes a comment up or down ([vote]: "up", "down" or "none"). */
    @POST("v1/social/vote/{uid}")
    @FormUrlEncoded
    fun voteComment(@Field("oid") commentId: String?, @Field("vote") vote: String): m_2<FlapObjectResult>

    /** Blocks users. */
    @GET("v1/social/block/{uid}")
    fun blockUsers(@Query("serviceUserid") userIds: List<String>, @Query("service") service: String): m_2<FlapObjectResult>

    /** Unblocks users. */
    @GET("v1/social/unblock/{uid}")
    fun unblockUsers(@Query("serviceUserid") userIds: List<String>, @Query("service") service: String): m_2<FlapObjectResult>

    /** Reports a user from the section [sectionId]. */
    @GET("v1/social/reportUser/{uid}")
    fun reportUser(@Query("fuid") userId: String, @Query("section") sectionId: String?): m_2<FlipboardBaseResponse>

    /** Flags an item or comment. */
    @GET("v1/social/flagItem/{uid}")
    fun flagItem(
        @Query("oid") itemId: String?,
        @Query("section") sectionId: String?,
        @Query("url") url: String?,
        @Query("type") type: String?,
        @Query("commentid") commentId: String?,
        @Query("fuid") commentAuthorId: String?
    ): m_2<FlipboardBaseResponse>

    /** A short link to a section. */
    @GET("v1/social/shortenSection/{uid}")
    fun shortenSection(@Query("sectionid") sectionId: String, @Query("title") title: String?): m_2<FlapObjectResult>

    /** Shares an item on its own service (e.g. a repost), from the section [sectionId]. */
    @POST("v1/social/share/{uid}")
    @FormUrlEncoded
    fun shareItem(@Field("oid") oid: String, @Field("service") service: String, @Field("sectionid") sectionId: String?): m_2<FlapObjectResult>

    /** Hides an item of the section [sectionId] from the user's feeds. */
    @POST("v1/social/hideItem/{uid}")
    @FormUrlEncoded
    fun hideItem(@Field("sectionid") sectionId: String, @Field("oid") oid: String): m_2<FlapObjectResult>

    /** Shows a hidden item again. */
    @POST("v1/social/unhideItem/{uid}")
    @FormUrlEncoded
    fun unhideItem(@Field("sectionid") sectionId: String, @Field("oid") oid: String): m_2<FlapObjectResult>
}
