package commentary

import app.commentary.Commentary
import app.commentary.FeedSectionLink
import app.commentary.SectionLink
import app.network.AppInfo
import app.network.SocialService
import app.serialization.json
import de.ApiResponse
import flap.comments.CommentaryResultItem
import flap.comments.FlapResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.Mention
import retrofit2.Response

/**
 * The comment thread of one item ([currentUser]) on the API server: fetches it without muted
 * authors, adds, deletes and reports comments, blocks authors, and hands link and sign-in taps to
 * the screen that opened the sheet ([feedCallback], [tabCallback]).
 */
class CommentaryRepository(
    private val flapService: SocialService,
    private val getMutedAuthorsFunction: () -> List<String>
) {

    var feedCallback: ((FeedSectionLink, String) -> Unit)? = null
    var tabCallback: ((String) -> Unit)? = null
    var currentUser: CommentItem? = null


    private suspend fun fetchCommentary(): CommentaryResultItem? {
        val result = io {
            // The list holds the item's social id, or nothing when there is no current item.
            val userIdList = listOfNotNull(currentUser?.id)
            flapService.getCommentary(userIdList, false)
        }
        // Only the first result item is used; null when the response has no value or no items.
        return result?.body()?.items?.firstOrNull()
    }

    /**
     * Posts [commentString] with the profiles it [mentions], as a reply to comment [parentId] or
     * (null) to the item; [force] posts it even if the server warned that it may be toxic.
     */
    suspend fun addComment(
        commentString: String,
        mentions: List<Mention>,
        parentId: String?,
        force: Boolean
    ): ReplyTarget {
        // Each link is encoded as its own JSON string, one per entry.
        val strings = mentions.map { json.encodeToString(SectionLink.serializer(), SectionLink.of(it)) }
        val result = io {
            flapService.reply(
                socialId = currentUser?.id.orEmpty(),
                commentText = commentString,
                link = strings,
                parentId = parentId,
                force = force,
            )
        }
        return when (result) {
            null, is ApiResponse.Error -> {
                // A transport or API error carries no exception and always maps to OTHER.
                ReplyTarget.FailedReply(
                    replyingTo = null,
                    failureReason = ReplyFailureReason.OTHER
                )
            }

            is ApiResponse.Success -> {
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
        val res = io {
            flapService.blockUsers(listOf(userId), AppInfo.getAppName())
        }
        // The thread is refetched only after a successful block; its result is discarded and only
        // the success flag is returned.
        if (res.isSuccess) {
            refreshCommentaryThread()
        }
        return res.isSuccess
    }

    suspend fun deleteComment(commentary: Commentary): Boolean {
        val res = io {
            flapService.removeReply(currentUser?.id, commentary.id)
        }
        return res.isSuccess
    }

    suspend fun flagComment(commentItem: CommentItem, commentary: Commentary): Boolean {
        val result = io {
            flapService.flagItem(
                itemId = commentItem.id,
                sectionId = commentItem.magazineSectionIdToReportWhenFlagged,
                source = commentary.sourceURL,
                type = "reportComment",
                commentId = commentary.id,
                commentAuthorId = commentary.userId
            )
        }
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
            .filter { it.userId !in mutedAuthors }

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

    /** Runs API call [block] on the IO dispatcher; null when it failed (no connection, bad body). */
    private suspend fun <T> io(block: suspend () -> T): T? = try {
        withContext(Dispatchers.IO) { block() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /** Whether the server took the request: a 2xx answer whose body says success. */
    private val Response<out FlapResult>?.isSuccess: Boolean
        get() = this != null && isSuccessful && body()?.success == true
}
