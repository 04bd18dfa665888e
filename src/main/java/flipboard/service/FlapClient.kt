package flipboard.service

import android.content.Context
import flipboard.model.NearbyLocationsResponse
import flipboard.model.UserCommsItem
import flipboard.model.UserCommsResponse
import retrofit2.http.GET
import retrofit2.http.Query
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
