package flipboard.service

import flipboard.model.Ad
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.HttpURLConnection
import java.net.URL

/** Tells ad servers what the user did with their ads, by calling the ads' tracking addresses. */
object AdManager2 {
    /** Calls the tracking address [metricUrl] of [ad] (a like, share ...) in the background. */
    @JvmStatic
    fun trackMetric(metricUrl: String?, ad: Ad?, immediate: Boolean, isRetry: Boolean) {
        metricUrl ?: return
        Completable.fromAction {
            val connection = URL(metricUrl).openConnection() as HttpURLConnection
            try {
                connection.responseCode
            } finally {
                connection.disconnect()
            }
        }.subscribeOn(Schedulers.io()).onErrorComplete().subscribe()
    }

    /** Reports a flip of [ad] to its flip address. */
    @JvmStatic
    fun reportFlip(metricUrl: String?, ad: Ad?, immediate: Boolean, isRetry: Boolean) = trackMetric(metricUrl, ad, immediate, isRetry)
}
