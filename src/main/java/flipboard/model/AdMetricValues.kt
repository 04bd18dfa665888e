package flipboard.model

/** The tracking addresses an ad gives for each user action on it. */
open class AdMetricValues {
    var like: String? = null
    var share: String? = null
    var flip: String? = null
}
