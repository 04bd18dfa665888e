package commentary

import app.api.ApiResult
import app.commentary.Commentary
import app.commentary.FeedSectionLink
import app.commentary.SectionLink
import app.network.AppInfo
import app.network.SocialService
import app.serialization.json
import flap.comments.CommentaryResultItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommentaryRepository(
    private val flapService: SocialService,
    private val getMutedAuthorsFunction: () -> List<String>
) {

    var feedCallback: ((FeedSectionLink, String) -> Unit)? = null
    var tabCallback: ((String) -> Unit)? = null
    var currentUser: CommentItem? = null


    private suspend fun fetchCommentary(): CommentaryResultItem? {
        val result = withContext(Dispatchers.IO) {
            // The list always holds one element, which is null when there is no current user.
            val userIdList = listOf(currentUser?.user_id)
            flapService.getCommentary(userIdList, false)
        }
        // Only the first result item is used; null when the response has no value or no items.
        return result.value?.items?.firstOrNull()
    }

    suspend fun addComment(
        commentString: String,
        links: List<SectionLink>,
        sourceURL: String,
        isFlagged: Boolean
    ): ReplyTarget {
        // Each link is encoded as its own JSON string, one per entry.
        val strings = links.map { json.encodeToString(SectionLink.serializer(), it) }
        val result = withContext(Dispatchers.IO) {
            flapService.reply(
                user = currentUser?.id,
                reply = commentString,
                sectionLinks = strings,
                sourceURL = sourceURL,
                flagForReviewer = isFlagged,
            )
        }
        return when (result) {
            is ApiResult.Error -> {
                // A transport or API error carries no exception and always maps to OTHER.
                ReplyTarget.FailedReply(
                    deserializationException = null,
                    failureReason = ReplyFailureReason.OTHER
                )
            }

            is ApiResult.Success -> {
                if (result.value.success) {
                    ReplyTarget.NewCommentTarget
                } else {
                    // Only these two error codes get a specific reason; any other code, including
                    // none, falls back to OTHER.
                    val clientReason = when (result.value.errorcode) {
                        1108 -> ReplyFailureReason.TOXIC_COMMENT_WARNING
                        1109 -> ReplyFailureReason.UNVERIFIED_USER
                        else -> ReplyFailureReason.OTHER
                    }
                    ReplyTarget.FailedReply(null, clientReason)
                }
            }
        }
    }

    suspend fun block(userId: String): Boolean {
        val res = withContext(Dispatchers.IO) {
            flapService.blockUsers(listOf(userId), AppInfo.appName)
        }
        // The thread is refetched only after a successful block; its result is discarded and only
        // the success flag is returned.
        if (res.isSuccess) {
            refreshCommentaryThread()
        }
        return res.isSuccess
    }

    suspend fun deleteComment(commentary: Commentary): Boolean {
        val res = withContext(Dispatchers.IO) {
            flapService.removeReply(currentUser?.id, commentary.id)
        }
        return res.isSuccess
    }

    suspend fun flagComment(commentItem: CommentItem, commentary: Commentary): Boolean {
        val result = flapService.flagItem(
            commentaryId = commentItem.id,
            flaggingIssue = "",
            sourceURL = commentary.sourceURL,
            actionType = "reportComment",
            referringCommentaryID = commentary.id,
            referringUserID = commentary.user_id
        )
        return result.isSuccess
    }

    suspend fun refreshCommentaryThread(): CommentaryThread {
        val resultItem = fetchCommentary() ?: return CommentaryThreadHolder.emptyThread

        // Muted authors are read on every refresh, so list changes take effect on the next
        // refresh.
        val mutedAuthors = getMutedAuthorsFunction()
        val filtered = resultItem.commentary
            ?.filterNotNull()
            .orEmpty()
            .filter { it.user_id !in mutedAuthors }

        return CommentaryThread(
            numComments = resultItem.commentCount ?: 0,
            thread = filtered
        )
    }

    fun openCommentsForFeed(feedLink: FeedSectionLink) {
        feedCallback?.invoke(feedLink, "comments")
    }

    fun notifyCommentsTab() {
        tabCallback?.invoke("comments")
    }
}
