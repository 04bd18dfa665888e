/*
 * Holds one serialized commentary result keyed by a required id. Every other field is nullable and
 * defaults to null, so keys missing from the input decode as null.
 */
package flap.comments

import app.commentary.Commentary
import app.commentary.GlobalCommentStats
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level SerialName sets the type's serial name, and the JSON key "global" maps to
 * globalCommentStats.
 */
@Serializable
@SerialName("com.flipboard.networking.flap.data.CommentaryResultItem")
data class CommentaryResultItem(
    val id: String,
    val commentCount: Int? = null,
    var likeCount: Int? = null,
    var shareCount: Int? = null,
    var genericCount: Int? = null,
    val commentary: List<Commentary>? = null,
    var metrics: List<String>? = null,
    var subscribersCount: Int? = null,
    var authorFollowerCount: Int? = null,
    @SerialName("global") val globalCommentStats: GlobalCommentStats? = null,
    val item: CommentDetails? = null
) {
    companion object {

    }
}
