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

    /** The answer to a request made through the client: the result, or the server's message. */
    interface FlipboardCallback<T> {
        fun onSuccess(result: T)

        fun onError(message: String)
    }
}

/** The API server's endpoints (Retrofit). */
interface FlapApi
