package commentary

import app.commentary.Commentary

/**
 * targetComment is null for NoReplyTarget and NewCommentTarget, and also when ReplyingTo or
 * FailedReply holds null.
 */
sealed class ReplyTarget {

    /** The comment, if any, this reply is for. */
    val targetComment: Commentary?
        get() = (this as? ReplyingTo)?.replyingTo ?: (this as? FailedReply)?.replyingTo

    object NoReplyTarget : ReplyTarget()

    /** Currently replying to a specific comment. */
    class ReplyingTo(val replyingTo: Commentary?) : ReplyTarget()

    object NewCommentTarget : ReplyTarget()

    /** A reply that failed, with the comment it was for and the reason. */
    class FailedReply(val replyingTo: Commentary?, val failureReason: ReplyFailureReason) : ReplyTarget()
}
