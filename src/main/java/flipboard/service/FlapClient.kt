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
}
