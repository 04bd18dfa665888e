package app.commentary

import kotlinx.serialization.Serializable
import model.Mention

/**
 * A profile mentioned in a reply, as the reply endpoint takes it (one JSON object per "link"
 * field).
 */
@Serializable
data class SectionLink(
    val type: String = "user",
    val remoteid: String? = null,
    val title: String? = null,
    val username: String? = null,
    val userid: String? = null,
    val imageURL: String? = null
) {
    companion object {
        /** The link of a mentioned user's profile. */
        fun of(mention: Mention): SectionLink = SectionLink(
            remoteid = mention.userId,
            title = mention.displayName,
            username = mention.username,
            userid = mention.userId,
            imageURL = mention.avatarUrl
        )
    }
}
