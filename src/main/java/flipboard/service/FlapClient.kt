package flipboard.service

import android.content.Context
import flipboard.model.FeedPage
import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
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
}

/** The API server's endpoints (Retrofit). */
interface FlapApi {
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
}
