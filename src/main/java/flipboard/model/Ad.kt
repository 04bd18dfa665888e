package flipboard.model

/**
 * An ad as the ad server describes it: where it may go in a feed, the item it shows and the URLs
 * that count its impressions and clicks. The API server sends a section's ads; the paging and item
 * views read these fields.
 */
class Ad {
    var ad_id: String? = null
    var ad_type: String? = null

    /** The ad's item, shown like any other item of the feed. */
    var item: FeedItem = FeedItem()

    /** A full page ad's page in the feed. */
    var page: Int = 0

    /** The ad's place among the section's ads, from 1. */
    var position: Int = 0

    /** How many content pages must come between this ad and the one before it. */
    var min_items_before_shown: Int = 0
    var min_pages_before_shown: Int = 0

    var impressionValue: String? = null
    var impression_tracking_urls: List<String>? = null
    var click_value: String? = null
    var click_tracking_urls: List<String>? = null

    /** A click opens [FeedItem.sourceURL] in the app it belongs to instead of in a page. */
    var deeplink_clicks: Boolean = false

    /** The ad's script carries the measurement SDK. */
    var opensdk_preembedded: Boolean = false
    var metricValues: MetricValues? = null
    var companion_ads: List<CompanionAds>? = null
    var dfp_companion_ad: AdManagerCompanion? = null

    /** Set once the impression has been counted. */
    @Transient
    var impressionLogged: Boolean = false

    /** Where the ad was shown, for the placement metrics. */
    var placementIndex: Int = 0
    var adDrift: Int = 0
    var sectionId: String? = null

    val isNative: Boolean
        get() = ad_type == TYPE_NATIVE

    /** The asset that best fills a view of this size; an ad without assets has none. */
    fun getBestAssetToDisplay(width: Int, height: Int, allowLetterbox: Boolean): Asset? = null

    /** The URLs that count what the reader did with the ad, by event. */
    class MetricValues : AdMetricValues() {
        var tap_to_expand: String? = null
        var collapse: String? = null
        var ad_unsafe_position: String? = null

        val tapToExpand: String?
            get() = tap_to_expand

        /** The address to count a flip of the ad's item at. */
        var flip: String? = null
    }

    /** An image or video of a full page ad. */
    class Asset {
        var url: String? = null
        var width: Int = 0
        var height: Int = 0
    }

    /** A second ad shown beside this one: [index] -2 puts it before the ad's page. */
    class CompanionAds {
        val companion_ad: Ad? = null
        val index: Int = 0
        val placement: String? = null

        fun isOutsideCarousel(): Boolean = placement != "carousel"
    }

    /** A companion ad of the ad manager, shown on its own page after this one. */
    class AdManagerCompanion(val ad: Ad)

    companion object {
        const val TYPE_NATIVE = "native"
    }

    /** The video of a video ad: its URL, metrics and orientation. */
    open class VideoInfo {
        var url: String? = null
        var metric_values: AdMetricValues? = null
        var vertical = false
    }
}
