package flipboard.model

/** ConfigService as the API server sends it. */
open class ConfigService {
    /** Device models (Build.MODEL) for which the service's offer is shown. */
    var whitelistedDeviceNames: List<String>? = null

    /** The service's id, e.g. "flipboard" or "twitter". */
    var id: String = ""

    /** The name shown for the service. */
    var displayName: String? = null

    /** Set when the entry came from services.json rather than being made up locally. */
    var fromServer: Boolean = false

    /** The domains whose content this service provides. */
    var contentDomainURLs: List<String>? = null
}
