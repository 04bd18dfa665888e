/*
 * Models a comment-like activity record with helpers that filter and order lists of them. A reply
 * is linked to its parent only through setParentCommentId. That call must come before
 * sortForDisplay, which reads the link to split replies from top-level comments.
 */
package app.commentary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.flipboard.data.models.Commentary")
data class Commentary(
    val id: String? = null,
    val type: String? = null,
    val text: String? = null,
    val dateCreated: Long? = null,
    val authorDisplayName: String? = null,
    val authorUsername: String? = null,
    val authorImage: FLImage? = null,
    val referredByItems: List<Commentary>? = null,
    @SerialName("userid")
    val userId: String? = null,
    val sectionLinks: List<FeedSectionLink2>? = null,
    val sourceURL: String? = null,
    @SerialName("hidden")
    val isHidden: Boolean? = null
) {

    // JVM-transient only: still part of the serial form, but not of equals/hashCode/toString
    @Transient
    private var parentCommentId: String? = null
    fun hasParentCommentId():Boolean{
        return parentCommentId!=null
    }
    /**
     * Passing null makes the item count as top-level again in sortForDisplay.
     */
    fun setParentCommentId(parentCommentId:String?){
        this.parentCommentId = parentCommentId
    }
    companion object{
        fun List<Commentary>.filterComments() : List<Commentary>{
            val commentsToReturn = ArrayList<Commentary>()
            for (comment in this)
            {
                // A null or unknown type never matches, so such entries are dropped; input order
                // is kept.
                if (comment.type == CommentaryType.COMMENT.type)
                {
                    commentsToReturn.add(comment)
                }
            }
            return commentsToReturn
        }

        /**
         * Orders a flattened thread for display: top-level comments oldest first, each followed by
         * its replies oldest first; replies whose parent is not in the list come last.
         */
        fun sortForDisplay(comments: List<Commentary>): List<Commentary> {
            // Missing dates count as 0, so undated items sort first; sortedWith is stable, so ties
            // keep their input order.
            val byDate = compareBy<Commentary> { it.dateCreated ?: 0L }
            val (replies, topLevel) = comments.partition { it.hasParentCommentId() }
            val repliesByParent = replies.groupBy { it.parentCommentId }
            // Example: top-level A (date 5) and B (date 1), r1 replying to A (date 3), and r2
            // replying to an absent X (date 0) give B, A, r1, r2.
            val ordered = topLevel.sortedWith(byDate).flatMap { comment ->
                listOf(comment) + repliesByParent[comment.id].orEmpty().sortedWith(byDate)
            }
            val topLevelIds = topLevel.map { it.id }.toSet()
            // Replies whose parent id matches no top-level id, including replies to replies, are
            // appended here.
            return ordered + replies.filter { it.parentCommentId !in topLevelIds }.sortedWith(byDate)
        }
    }
}
