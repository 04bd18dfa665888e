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

    /** The name shown for the service (its id when it has none). */
    val name: String
        get() = displayName ?: id

    /** Whether a like on this service can be taken back. */
    var canUnlike: Boolean = true

    /** The alert shown after a like, e.g. "Liked"; null for none. */
    var likedAlertTitle: String? = null

    /** The alert shown after a share, e.g. "Shared"; null for none. */
    var sharedAlertTitle: String? = null

    /** The title of the service's own share button, e.g. "Repost"; null when it has none. */
    var shareButtonTitle: String? = null

    fun pastTenseLikeAlertTitle(): String? = likedAlertTitle

    fun pastTenseShareAlertTitle(): String? = sharedAlertTitle

    fun primaryShareButtonTitle(): String? = shareButtonTitle
}
