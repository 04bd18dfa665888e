package flipboard.model

/** An ad placed in a feed, as the ad server sends it. */
open class Ad {
    var id: String? = null

    /** Where to report what the user did with the ad. */
    var metricValues: AdMetricValues? = null
}
