package app.commentary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A link from a comment to a section (a profile, topic or magazine). */
@Serializable
@SerialName("com.flipboard.data.models.FeedSectionLink")
data class FeedSectionLink2(
    val remoteid: String? = null,
    val title: String? = null,
    val imageURL: String? = null
)
