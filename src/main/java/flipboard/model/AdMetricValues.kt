package flipboard.model

import java.io.Serializable

/** The metric URLs of an ad (impressions, quartiles, taps) as the API server sends them. */
open class AdMetricValues : Serializable
