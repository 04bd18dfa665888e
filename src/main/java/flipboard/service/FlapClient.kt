package flipboard.service

import android.content.Context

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
interface FlapApi
