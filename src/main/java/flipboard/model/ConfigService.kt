package flipboard.model

/** ConfigService as the API server sends it. */
open class ConfigService {
    /** The service's id ("flipboard", "twitter", ...). */
    var id: String = "flipboard"

    /** The service's name as shown to the user. */
    var name: String? = null

    /** Whether a like on this service can be taken back. */
    var canUnlike: Boolean = true

    /** The alert shown after a like, e.g. "Liked"; null for none. */
    var likedAlertTitle: String? = null

    /** The alert shown after a share, e.g. "Shared"; null for none. */
    var sharedAlertTitle: String? = null

    /** The title of the service's own share button, e.g. "Retweet"; null when it has none. */
    var shareButtonTitle: String? = null

    fun pastTenseLikeAlertTitle(): String? = likedAlertTitle

    fun pastTenseShareAlertTitle(): String? = sharedAlertTitle

    fun primaryShareButtonTitle(): String? = shareButtonTitle
}
