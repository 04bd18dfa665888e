/*
 * Carries a comment's text, title, author, host and image fields as serializable data.
 */
package flap.comments

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys still decode.
 */
@Serializable
data class CommentDetails (
    val strippedTitle: String? = null,
    val plainText: String? = null,
    val sourceMagazineURL: String? = null,
    val title: String? = null,
    val id: String? = null,
    val authorUsername: String? = null,
    val hostDisplayName: String? = null,
    val message: String? = null,
    val imageURL: String? = null
)
{
    companion object
}
