package flipboard.model

import java.io.Serializable

/** The metric URLs of an ad (impressions, quartiles, taps) as the API server sends them. */
open class AdMetricValues : Serializable {
    /** Where to report a like, a share and a flip of the ad. */
    var like: String? = null
    var share: String? = null
    var flip: String? = null
}
