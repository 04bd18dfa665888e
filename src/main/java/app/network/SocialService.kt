/*
 * Declares the social API as Retrofit suspend calls whose relative paths resolve against the
 * slash-ended base URL that ApiServiceFactory.createService sets. Every path here but
 * resolveFlipUrl contains the literal {uid} segment that ApiServiceFactory's interceptor replaces.
 * Results come back either as Retrofit's Response or as the ApiResponse wrapper.
 */
package app.network

import flap.comments.FlapResult
import flap.comments.CommentaryResult
import flap.comments.CommentPostResult
import flap.comments.FlipUrlResult
import flap.comments.StringFlapResult
import flap.comments.SearchResult
import retrofit2.Response
import de.ApiResponse
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import okhttp3.RequestBody

/**
 * The API server's social endpoints (comments, flags, flips, blocks, image upload, short links,
 * section search) as Retrofit suspend calls; `{uid}` is filled by [ApiServiceFactory]'s
 * interceptor.
 */
interface SocialService {

    /**
     * Retrofit sends each list entry as its own oid parameter, e.g. oid=a&oid=b.
     */
    @GET("v1/social/commentary/{uid}")
    suspend fun getCommentary(@Query("oid") oids: List<String>, @Query("global") isGlobal: Boolean): Response<CommentaryResult>

    /**
     * Retrofit leaves out query parameters whose value is null, so any of these may be omitted.
     */
    @GET("v1/social/flagItem/{uid}")
    suspend fun flagItem(@Query("oid") itemId: String?, @Query("section") sectionId: String?, @Query("url") source: String?
        , @Query("type") type: String?, @Query("commentid") commentId: String?, @Query("fuid") commentAuthorId: String?): Response<FlapResult>?


    @POST("v1/social/compose/{uid}")
    @FormUrlEncoded
    suspend fun compose(@Field("message") message: String?, @Field("service") service: String?
        , @Field("url") url: String?, @Field("sectionid") sectionId: String?, @Field("target") targets: List<String?>?
        , @Field("link") link: List<String?>?): ApiResponse<StringFlapResult, Any>
    /**
     * Blocks users.
     *
     * @param userIds User IDs that will be blocked.
     * @param service The service that the users are blocked from
     */
    @GET("v1/social/block/{uid}")
    suspend fun blockUsers(@Query("serviceUserid") userIds: List<String?>?, @Query("service") service: String?): Response<FlapResult>

    /**
     * force travels in the query string while the rest go in the form body.
     */
    @POST("v1/social/reply/{uid}")
    @FormUrlEncoded
    suspend fun reply(@Field("oid") socialId: String, @Field("text") commentText: String, @Field("link") link: List<String?>?, @Field("parent") parentId: String?, @Query("force") force: Boolean): ApiResponse<CommentPostResult, Any>

    /**
     * Both are form fields; a null one is left out of the body.
     */
    @POST("v1/social/replyRemove/{uid}")
    @FormUrlEncoded
    suspend fun removeReply(@Field("oid") socialId: String?, @Field("target") commentId: String?): Response<FlapResult>

    /**
     * Width and height go in the query and the image bytes as the raw request body.
     */
    @POST("v1/social/imageURL/{uid}")
    suspend fun uploadImage(@Query("width") imageWidth: Int, @Query("height") imageHeight: Int, @Query("reserved") shortUrl: String,
                                   @Body imageFile: RequestBody?): ApiResponse<StringFlapResult, Any>


    /**
     * Sends no parameters of its own.
     */
    @GET("v1/social/reserveURL/{uid}")
    suspend fun reserveUrl(): ApiResponse<StringFlapResult, Any>

    /**
     * Has no {uid} segment, so the path stays as written.
     */
    @GET("v1/content/flipus")
    suspend fun resolveFlipUrl(@Query("url") url: String): ApiResponse<FlipUrlResult, Any>

    // categories and nostream are fixed in the path
    @GET("v1/social/sectionSearch/{uid}?categories=medium2&nostream=true")
    suspend fun searchSections(@Query("q") searchQuery: String, @Query("see_more") searchType: String): Response<SearchResult>
}
