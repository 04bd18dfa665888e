package flipboard.service

import android.content.Context
import flap.comments.FlapResult
import flipboard.model.MagazineResult
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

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
    /** Makes a magazine of the signed-in user; the reply holds the new magazine. */
    @FormUrlEncoded
    @POST("v1/social/createMagazine/{uid}")
    fun galleNex(
        @Field("title") title: String,
        @Field("description") description: String?,
        @Field("magazineVisibility") visibility: String
    ): Observable<MagazineResult>

    /** Changes a magazine's title, description and visibility. */
    @FormUrlEncoded
    @POST("v1/social/updateMagazine/{uid}")
    fun updateMagazine(
        @Field("target") target: String?,
        @Field("magazineVisibility") visibility: String,
        @Field("title") title: String,
        @Field("description") description: String?,
        @Field("contributorsCanInviteOthers") contributorsCanInviteOthers: Boolean
    ): Observable<FlapResult>
}
