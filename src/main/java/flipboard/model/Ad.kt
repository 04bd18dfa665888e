package flipboard.model

/** An ad placed in a feed, as the API server sends it. */
open class Ad {
    /** The video of a video ad: its URL, metrics and orientation. */
    open class VideoInfo {
        var url: String? = null
        var metric_values: AdMetricValues? = null
        var vertical = false
    }
}
