package flipboard.service

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.view.View
import app.cache.Logger
import en.AdImpressionView
import flipboard.model.Ad
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import util.subscribeOnIo

/**
 * A section's ads: which ad goes on which page, and the counting of what the reader saw of them.
 * [fetchAds] asks the API server for the section's ads and hands each to the listener; the
 * tracking calls send a request to each of their addresses in the background.
 */
class AdManager2 private constructor(
    val sectionId: String,
    private val pageSize: () -> Point,
    private val onAdLoaded: (AdHolder) -> Unit
) {
    /** The last content page shown before an ad, and the page of the last ad seen. */
    var lastContentPageIndex: Int = -1
        private set
    var lastAdIndex: Int = -1
        private set

    /** The page shown last. */
    var currentContentIndex: Int = 0
        private set

    /** An ad fetch waits for the reader's consent. */
    var pendingConsent: Boolean = false

    private var placingFullPageAd = false
    private val seenAds = HashSet<Ad>()
    private var destroyed = false

    /** Asks the API server for the section's ads and hands each, as its item's ad, to [onAdLoaded]. */
    fun fetchAds(pageIndex: Int, pagesSinceLastAd: Int, itemsSinceLastAd: Int, lastAd: Ad?, groups: List<*>) {
        FlipboardManager.instance.flapClient.api.sectionAds(sectionId).subscribeOnIo().subscribe({ response ->
            for (ad in response.ads) {
                if (destroyed) break
                ad.item.flintAd = ad
                val size = pageSize()
                onAdLoaded(AdHolder(ad, ad.getBestAssetToDisplay(size.x, size.y, true)).also { ad.item.adHolder = it })
            }
        }, { error -> if (log.isEnabled) log.debug("No ads for %s: %s", sectionId, error.message ?: error) })
    }

    fun hasFullPageAd(): Boolean = false

    fun nextFullPageAd(currentPage: Int, lastAd: Ad?, groups: List<*>): AdHolder? = null

    fun markAdPlaced(adHolder: AdHolder) {
        lastAdIndex = adHolder.ad.page
    }

    fun setPlacingFullPageAd(placing: Boolean) {
        placingFullPageAd = placing
    }

    /** An ad that can't be placed is given up. */
    fun dropAd(adHolder: AdHolder, currentPage: Int, groups: List<*>) {
        if (log.isEnabled) log.debug("Dropped ad %s at page %d", adHolder.ad.ad_id ?: "?", currentPage)
    }

    /** The reader landed on [index]: an ad shown there for the first time counts as seen. */
    fun onPageShown(
        index: Int, ad: Ad?, itemCount: Int, activity: Activity?, view: View?, groups: List<*>,
        onAdSeen: (Ad) -> Unit
    ) {
        if (destroyed) return
        currentContentIndex = index
        if (ad == null) {
            lastContentPageIndex = index
        } else if (seenAds.add(ad)) {
            ((view ?: ad.item.adHolder?.mraidView) as? AdImpressionView)?.logImpression()
            onAdSeen(ad)
            lastAdIndex = index
        }
    }

    fun destroy() {
        destroyed = true
        seenAds.clear()
    }

    /** An ad ready to be shown, with the asset chosen for the page and its placed view. */
    class AdHolder(val ad: Ad, val asset: Ad.Asset?) {
        /** Brand-safety keys the pages around the ad must not have. */
        var brandSafetyKeys: List<String>? = null

        /** The view of an MRAID ad, loaded before it is placed. */
        var mraidView: View? = null
    }

    enum class MetricType { IMPRESSION, CLICK, VIEWED }

    companion object {
        @JvmField
        val log: Logger = Logger.getOrCreate("ads")

        fun createForSection(sectionId: String, pageSize: () -> Point, onAdLoaded: (AdHolder) -> Unit): AdManager2 =
            AdManager2(sectionId, pageSize, onAdLoaded)

        fun trackClick(clickValue: String?, trackingUrls: List<String>?, ad: Ad?, immediate: Boolean) {
            send("click", listOf(clickValue) + trackingUrls.orEmpty(), false)
        }

        fun trackClick(clickValue: String?, trackingUrls: List<String>?, ad: Ad?, otherAd: Any?, source: String, immediate: Boolean) {
            send("click from $source", listOf(clickValue) + trackingUrls.orEmpty(), false)
        }

        fun trackUrl(url: String, ad: Ad?, countOnce: Boolean, immediate: Boolean) {
            send("url", listOf(url), countOnce)
        }

        fun sendMetric(url: String, ad: Ad?, countOnce: Boolean, immediate: Boolean) {
            send("metric", listOf(url), countOnce)
        }

        fun trackMetricValue(url: String?, ad: Ad?, countOnce: Boolean, immediate: Boolean) {
            send("metric", listOf(url), countOnce)
        }

        fun trackImpression(value: String?, type: MetricType, trackingUrls: List<String>?, immediate: Boolean, ad: Ad, view: View?) {
            ad.impressionLogged = true
            send(type.name, listOf(value) + trackingUrls.orEmpty(), false)
        }

        /** Opens an ad's link in the browser. */
        fun getFlintAdUrl(activity: Activity, section: Section?, ad: Ad?, url: String) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        /** The addresses sent with countOnce, which are not sent again. */
        private val countedOnce = HashSet<String>()

        /** Sends a GET to each of [urls] in the background over the app's HTTP client; the answers are not read. */
        private fun send(what: String, urls: List<String?>, countOnce: Boolean) {
            for (url in urls) {
                val address = url?.toHttpUrlOrNull() ?: continue
                if (countOnce && !synchronized(countedOnce) { countedOnce.add(url) }) continue
                if (log.isEnabled) log.debug("Ad %s: %s", what, url)
                FlipboardManager.instance.networkManager.httpClient.newCall(Request.Builder().url(address).build()).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        if (log.isEnabled) log.debug("Ad %s not sent to %s: %s", what, url, e.message ?: e)
                    }

                    override fun onResponse(call: Call, response: Response) = response.close()
                })
            }
        }
    }
}
