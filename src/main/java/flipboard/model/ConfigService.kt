package flipboard.model

/** ConfigService as the API server sends it. */
open class ConfigService {
    /** Device models (Build.MODEL) for which the service's offer is shown. */
    var whitelistedDeviceNames: List<String>? = null
}
