package commentary

import app.commentary.FLImage

/** Who wrote or flipped the item a comment thread is about: name, user id and avatar. */
data class CommentAuthor(
    val displayName: String? = null,
    val userId: String? = null,
    val image: FLImage? = null
)
