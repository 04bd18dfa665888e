package flipboard.service

import flipboard.model.AdsResponse
import flipboard.model.BlockedUsersResponse
import flipboard.model.BoardsResponse
import flipboard.model.CheckEmailResponse
import flipboard.model.LocalTvResponse
import flipboard.model.FlapObjectResult
import flipboard.model.MagazineResponse
import flipboard.model.MagazinesResponse
import flipboard.model.UserInfo
import flipboard.model.UsernameAvailabilityResponse
import flipboard.model.flapresponse.FlipboardBaseResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import wn.m_2
import android.content.Context
import flipboard.model.RecommendedBoardsResponse
import io.reactivex.rxjava3.core.Observable
import flipboard.model.FeedPage
import okhttp3.ResponseBody
import flipboard.model.NearbyLocationsResponse
import flipboard.model.UserCommsItem
import flipboard.model.UserCommsResponse

/**
 * The API server's endpoints as the app calls them through [FlapClient] (Retrofit, Gson bodies,
 * answers as Rx streams). `{uid}` and the common query parameters (userid, lang, app, ...) are
 * filled by the client's interceptor (app.network.ApiServiceFactory.createInterceptor).
 */
interface FlapApi {
    // Accounts

    /** Whether [email] can be used for a new account (errorcode 3109: an account has it). */
    @GET("v1/flipboard/checkEmail/{uid}")
    fun checkEmail(@Query("email") email: String): m_2<CheckEmailResponse>

    /** Whether no account has [username] yet. */
    @GET("v1/flipboard/checkUsername/{uid}")
    fun checkUsernameAvailability(@Query("username") username: String): m_2<UsernameAvailabilityResponse>

    /** Signs in with email and password; with [signup] true a new email makes a new account. */
    @POST("v1/flipboard/login/{uid}")
    @FormUrlEncoded
    fun loginWithEmail(@Field("email") email: String?, @Field("password") password: String?, @Field("signup") signup: Boolean?): m_2<UserInfo>

    /** Signs in with a username or email and its password (the names and image are sent along, as the sign-in form has them). */
    @POST("v1/flipboard/login/{uid}")
    @FormUrlEncoded
    fun loginWithPassword(
        @Field("username") usernameOrEmail: String?,
        @Field("realName") firstName: String?,
        @Field("password") password: String?,
        @Field("image") image: String?,
        @Field("from") from: String?,
        @Field("lastName") lastName: String?
    ): m_2<UserInfo>

    /** Asks for a sign-in link for [email]. */
    @POST("v1/flipboard/requestMagicLink/{uid}")
    @FormUrlEncoded
    fun requestMagicLink(@Field("email") email: String): m_2<FlapObjectResult>

    /** Signs in with the token of a sign-in link. */
    @POST("v1/flipboard/loginWithMagicLink/{uid}")
    @FormUrlEncoded
    fun loginWithMagicLink(@Field("email") email: String, @Field("token") token: String): m_2<UserInfo>

    /** Signs in with another service's token; the account must exist. */
    @POST("v1/flipboard/loginWithService/{uid}")
    @FormUrlEncoded
    fun loginWithService(@Field("service") service: String, @Field("token") token: String, @Field("name") displayName: String?, @Field("email") email: String?): m_2<UserInfo>

    /** Makes an account from another service's token (or signs in if it exists). */
    @POST("v1/flipboard/createAccountWithService/{uid}")
    @FormUrlEncoded
    fun createAccountWithService(@Field("service") service: String, @Field("token") token: String, @Field("name") displayName: String?, @Field("email") email: String?): m_2<UserInfo>

    /** Changes the signed-in account's names, picture and bio. */
    @POST("v1/flipboard/updateAccount/{uid}")
    @FormUrlEncoded
    fun updateAccount(@Field("realName") displayName: String?, @Field("image") profileImage: String?, @Field("description") bio: String?, @Field("username") username: String?): m_2<UserInfo>

    // Sections and follows

    /** Follows a section. */
    @POST("v1/users/follow/{uid}")
    @FormUrlEncoded
    fun follow(@Field("sectionid") sectionId: String, @Field("title") title: String?): m_2<FlapObjectResult>

    /** Stops following a section. */
    @POST("v1/users/unfollow/{uid}")
    @FormUrlEncoded
    fun unfollow(@Field("sectionid") sectionId: String): m_2<FlapObjectResult>

    /** The sections the user follows (as a feed of no items with its section list). */
    @GET("v1/users/follows/{uid}")
    fun getFollows(): m_2<BoardsResponse>

    // Boards

    /** The user's boards. */
    @GET("v1/curator/boards/{uid}")
    fun getBoards(): m_2<BoardsResponse>

    /** One board's current state. */
    @GET("v1/curator/boardInfo/{uid}")
    fun getBoardInfo(@Query("boardIds") boardId: String?): m_2<BoardsResponse>

    /** Makes a board on [rootTopicId] with the topics [topicIds]. */
    @POST("v1/curator/createBoard/{uid}")
    @FormUrlEncoded
    fun createBoard(@Field("userid") userId: String?, @Field("rootTopic") rootTopicId: String, @Field("topics") topicIds: List<String>): m_2<BoardsResponse>

    /** Adds magazines to a board; [version] is the board version the app has (stale ones fail). */
    @POST("v1/curator/addMagazinesToBoard/{uid}")
    @FormUrlEncoded
    fun addMagazinesToBoard(@Field("boardId") boardId: String?, @Field("magazines") magazineIds: List<String>, @Field("version") version: Int): m_2<BoardsResponse>

    // Magazines

    /** The user's own magazines and those they contribute to. */
    @GET("v1/curator/magazines/{uid}")
    fun getMagazines(): m_2<MagazinesResponse>

    /** Makes a magazine. */
    @POST("v1/curator/createMagazine/{uid}")
    @FormUrlEncoded
    fun galleNex(@Field("title") title: String, @Field("description") description: String?, @Field("magazineVisibility") visibility: String): m_2<MagazineResponse>

    /** Changes a magazine's title, description and visibility. */
    @POST("v1/curator/editMagazine/{uid}")
    @FormUrlEncoded
    fun updateMagazine(
        @Field("target") magazineTarget: String?,
        @Field("magazineVisibility") visibility: String,
        @Field("title") title: String?,
        @Field("description") description: String?,
        @Field("contributorsCanInviteOthers") contributorsCanInviteOthers: Boolean
    ): m_2<FlapObjectResult>

    /** Moves a magazine in the user's list, after [anchorTarget] (null: to the top). */
    @POST("v1/curator/moveMagazine/{uid}")
    @FormUrlEncoded
    fun moveMagazine(@Field("target") magazineTarget: String?, @Field("anchor") anchorTarget: String?): m_2<FlapObjectResult>

    /** Joins a magazine as contributor with an invite token. */
    @POST("v1/curator/acceptContributorInvite/{uid}")
    @FormUrlEncoded
    fun acceptInvite(@Field("target") magazineTarget: String?, @Field("token") inviteToken: String?): m_2<flipboard.model.AcceptInviteResponse>

    // Social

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

    /** Reserves the address ([FlapObjectResult.result]) that an image sent with [uploadImage] will have. */
    @GET("v1/social/reserveURL/{uid}")
    fun reserveImageUrl(): m_2<FlapObjectResult>

    /** Sends an image (the body) to the address [reserved] by [reserveImageUrl]; the answer's result is its address. */
    @POST("v1/social/imageURL/{uid}")
    fun uploadImage(@Query("width") width: Int, @Query("height") height: Int, @Query("reserved") reserved: String, @retrofit2.http.Body image: okhttp3.RequestBody): m_2<FlapObjectResult>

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

    /** The users the user has blocked. */
    @GET("v1/social/blockedUsers/{uid}")
    fun getBlockedUsers(@Query("service") service: String): m_2<BlockedUsersResponse>

    /** Unblocks [userIds] (those unticked in the blocked-users list). */
    @GET("v1/social/unblock/{uid}")
    fun updateBlockedUsers(@Query("serviceUserid") userIds: List<String>, @Query("service") service: String): m_2<FlapObjectResult>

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

    /** A section's ads. */
    @GET("v1/ads/section/{uid}")
    fun sectionAds(@Query("section") sectionId: String): Observable<AdsResponse>

    /** The local TV stations' sections. */
    @GET("v1/content/localTv/{uid}")
    fun localTvSections(): Observable<LocalTvResponse>

    /** The user comms (tips, announcements, education pages) the server has for the user. */
    @get:GET("v1/users/userComms/{uid}")
    val edus: m_2<UserCommsResponse>

    /** One user comm by its id. */
    @GET("v1/users/userComm/{uid}")
    fun getUserComm(@Query("id") userCommsId: String): m_2<UserCommsItem>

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

    /** Removes the contributor [contributorUid] from the magazine [magazineTarget]. */
    @POST("v1/curator/removeContributor/{uid}")
    @FormUrlEncoded
    fun removeContributor(@Field("target") magazineTarget: String, @Field("contributoruid") contributorUid: String?): m_2<FlapObjectResult>
}
