package flipboard.model

import kotlinx.serialization.Serializable

/** One section found by a search. */
@Serializable
data class SearchResultItem(
    val remoteid: String? = null,
    val title: String? = null
) {
    /** A profile result's user name. */
    var username: String? = null
    /** A profile result's user id. */
    var userId: String? = null
    /** A profile result's avatar URL. */
    var imageUrl: String? = null
    /** The result's one-line description. */
    var description: String? = null
    /** A profile result's web address. */
    var profileUrl: String? = null
}
