/*
 * Holds the state of a comment sheet and sends user actions to CommentaryRepository. The thread
 * and the reply target live in MutableStateFlows exposed as Flows. Dialog flags are Compose
 * MutableState handed to the UI, which can read and reset them. Delete and report run in two
 * steps: a request stores the chosen comment in a field and raises a flag, and a later call to
 * deleteSelectedComment or reportSelectedComment acts on that field. A successful add, delete or
 * report, and every mute, refetch the whole thread, and the first load starts on construction.
 */
package com.flipboard.commentary

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.commentary.CommentDraft
import app.commentary.Commentary
import app.commentary.FeedSectionLink
import commentary.CommentItem
import commentary.CommentItemDefaults
import commentary.CommentaryRepository
import commentary.CommentaryThread
import commentary.CommentaryThreadHolder
import commentary.OverflowMenuOption
import commentary.ReplyFailureReason
import commentary.ReplyTarget
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import user.UserRepository
import util2.AvatarPalette
import util2.ClipboardUtils

/**
 * The comment sheet's state: the thread, the reply being written and to whom, the dialogs to show,
 * and the actions on comments (add, delete, copy, block, mute, report).
 */
class CommentaryViewModel(
    private val repository: CommentaryRepository,
    private val userRepository: UserRepository,
    private val userImageUrl: () -> String,
    private val userName: () -> String,
    private val muteAuthorFunction: (String?, String?, String?) -> Unit,
) : ViewModel() {

    private val sending = mutableStateOf(false)
    private val showDeleteDialog = mutableStateOf(false)
    /**
     * Set by requestDeleteComment and kept after deletion; deleteSelectedComment does nothing
     * while it is null.
     */
    private var commentaryToDelete: Commentary? = null
    private val showUnverifiedDialog = mutableStateOf(false)
    private val showReportConfirmation = mutableStateOf(false)
    private val showToxicWarning = mutableStateOf(false)
    private val comments = MutableStateFlow<CommentaryThread>(CommentaryThreadHolder.emptyThread)
    /**
     * Chosen by the Report menu option; reportSelectedComment does nothing while it is null.
     */
    private var reportedCommentary: Commentary? = null
    /**
     * NoReplyTarget until text is typed, NewCommentTarget after a successful post, FailedReply
     * after a rejected one; see addComment and onReplyTextChanged.
     */
    private val replyState = MutableStateFlow<ReplyTarget>(ReplyTarget.NoReplyTarget)
    private val imageLoader: (String, Int) -> Drawable = AvatarPalette.avatarFactory
    /**
     * Reads the user id at each call, so it follows whichever user the repository reports at that
     * moment.
     */
    private val isOwnComment: (Commentary?) -> Boolean = { commentary: Commentary? ->
        commentary?.userId == userRepository.getUserId()
    }
    private val hasReplyText = mutableStateOf(false)

    init {
        // Runs in viewModelScope, so the first load is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            refreshCommentary()
        }
    }

    private suspend fun muteAuthor(commentary: Commentary) {
        // Arguments go in the order username, user id, display name; the thread is refetched
        // afterwards.
        muteAuthorFunction.invoke(
            commentary.authorUsername,
            commentary.userId,
            commentary.authorDisplayName
        )
        refreshCommentary()
    }

    private suspend fun refreshCommentary() {
        comments.value = repository.refreshCommentaryThread()
    }

    /**
     * The parent id is the current target's comment id, null for a top-level comment. Returns true
     * only when the repository answers NewCommentTarget, and then clears the passed draft's text.
     * For example, while replying to comment X, a FailedReply with UNVERIFIED_USER raises the
     * unverified dialog, stores FailedReply(X, UNVERIFIED_USER) and returns false.
     */
    suspend fun addComment(mentionsString: CommentDraft, shouldForceUpload: Boolean): Boolean {
        setSending(true)
        var updatedReplyState = repository.addComment(mentionsString.text, mentionsString.mentions, replyState.value.targetComment?.id, shouldForceUpload)
        setSending(false)
        if (updatedReplyState == ReplyTarget.NewCommentTarget) {
            mentionsString.text = ""
            refreshCommentary()
        } else if (updatedReplyState is ReplyTarget.FailedReply) {
            if (updatedReplyState.failureReason == ReplyFailureReason.UNVERIFIED_USER) {
                showUnverifiedDialog.value = true
            } else if (updatedReplyState.failureReason == ReplyFailureReason.TOXIC_COMMENT_WARNING) {
                showToxicWarning.value = true
            }
            // Rebuilt with the target held before the call, so the failed reply stays attached to
            // the same comment.
            updatedReplyState = ReplyTarget.FailedReply(
                replyState.value.targetComment,
                updatedReplyState.failureReason
            )
        }
        replyState.value = updatedReplyState
        return updatedReplyState == ReplyTarget.NewCommentTarget
    }

    /**
     * Only records the comment and opens the dialog; deletion waits for deleteSelectedComment.
     */
    fun requestDeleteComment(commentaryToDelete: Commentary) {
        this.commentaryToDelete = commentaryToDelete
        showDeleteDialog.value = true
    }

    /**
     * Own comments, captions and a null commentary get Copy only; any other comment gets Copy,
     * Block, Mute and Report in that order. Each action receives the comment as a possibly null
     * argument.
     */
    fun generateOverflowOptions(
        context: Context,
        isCaption: Boolean,
        commentary: Commentary?,
    ): List<OverflowMenuOption> {
        // When there is neither comment text nor a user link, nothing is copied.
        val copyAction = OverflowMenuOption("Copy") {
            val text = it?.text
            if (text != null) {
                with(ClipboardUtils) { context.copyToClipboard(text) }
                return@OverflowMenuOption
            }
            // Without comment text, the current user's link is copied instead
            val currentUser = repository.currentUser
            val link = currentUser?.link
            if (link != null) {
                with(ClipboardUtils) { context.copyToClipboard(link) }
            }
        }
        if (isOwnComment.invoke(commentary)) {
            return listOf(copyAction)
        }
        if (commentary == null || isCaption) {
            return listOf(copyAction)
        }
        // Only stores the comment and asks for confirmation; the flag request is sent by
        // reportSelectedComment.
        val flagAction = OverflowMenuOption("Report") {
            reportedCommentary = it
            showReportConfirmation.value = true
        }
        val muteAction = OverflowMenuOption("Mute") {
            if (it != null) {
                muteAuthor(it)
            }
        }
        val blockAction = OverflowMenuOption("Block") {
            // Does nothing when the comment or its userId is null.
            it ?: return@OverflowMenuOption
            val userId = it.userId ?: return@OverflowMenuOption
            repository.block(userId)
        }
        return listOf(copyAction, blockAction, muteAction, flagAction)
    }

    val replyCommentState: Flow<ReplyTarget>
        get() = channelFlow { replyState.collect { send(it) } }

    val commentsThread: Flow<CommentaryThread>
        get() = channelFlow { comments.collect { send(it) } }

    fun refresh() {
        // Only notifies the repository; the local thread is not refetched here.
        repository.notifyCommentsTab()
    }

    fun getUserImageUrl(): String = userImageUrl.invoke()

    /**
     * Returns the provider itself, while getUserImageUrl invokes its provider.
     */
    fun getUserName(): () -> String = userName

    fun deleteSelectedComment() {
        viewModelScope.launch {
            val commentToDelete = commentaryToDelete ?: return@launch
            // Refetches only when the repository reports success.
            if (repository.deleteComment(commentToDelete)) {
                refreshCommentary()
            }
        }
    }

    fun getCurrentUser(): CommentItem {
        return repository.currentUser ?: CommentItemDefaults.empty()
    }

    fun getImageLoader(): (String, Int) -> Drawable = imageLoader

    /**
     * Handed out as MutableState so the UI can dismiss the dialog by setting it to false.
     */
    fun getShowUnverifiedDialog(): MutableState<Boolean> = showUnverifiedDialog

    fun getShowDeleteDialog(): MutableState<Boolean> = showDeleteDialog

    fun getShowReportConfirmation(): MutableState<Boolean> = showReportConfirmation

    fun getShowToxicWarning(): MutableState<Boolean> = showToxicWarning

    fun getIsOwnComment(): (Commentary?) -> Boolean = isOwnComment

    fun hasReplyText(): Boolean = hasReplyText.value

    fun openLink(link: FeedSectionLink) {
        repository.openCommentsForFeed(link)
    }

    fun getSending(): Boolean = sending.value

    fun setSending(sending: Boolean) {
        this.sending.value = sending
    }

    fun setHasReplyText(hasReplyText: Boolean) {
        this.hasReplyText.value = hasReplyText
    }

    fun setReplyTarget(comment: Commentary?) {
        // A null comment still becomes ReplyingTo(null), the state for a top-level comment being
        // written.
        replyState.value = ReplyTarget.ReplyingTo(comment)
    }

    /**
     * Nothing happens without a reported comment and a current user. After a successful flag, the
     * author is muted, which refetches the thread, and then blocked when the author id is known.
     */
    fun reportSelectedComment() {
        viewModelScope.launch {
            val currentReportedCommentary = reportedCommentary ?: return@launch
            val item = repository.currentUser ?: return@launch
            if (repository.flagComment(item, currentReportedCommentary)) {
                muteAuthor(currentReportedCommentary)
                val authorId = currentReportedCommentary.userId
                if (authorId != null) {
                    repository.block(authorId)
                }
            }
        }
    }

    /**
     * Typing with no target or after a post gives ReplyingTo(null). Clearing the text drops
     * ReplyingTo(null) back to NoReplyTarget, but ReplyingTo(X) keeps X. After FailedReply(X,
     * TOXIC_COMMENT_WARNING), typing "a" gives ReplyingTo(X).
     */
    fun onReplyTextChanged(updatedText: String) {
        setHasReplyText(!updatedText.isBlank())
        val target = replyState.value
        if (target == ReplyTarget.NoReplyTarget || target == ReplyTarget.NewCommentTarget) {
            if (!updatedText.isBlank()) {
                replyState.value = ReplyTarget.ReplyingTo(null)
            }
        } else if (target is ReplyTarget.ReplyingTo) {
            if (updatedText.isBlank() && target.targetComment == null) {
                replyState.value = ReplyTarget.NoReplyTarget
            }
        } else if (target is ReplyTarget.FailedReply && !updatedText.isBlank()) {
            replyState.value = ReplyTarget.ReplyingTo(replyState.value.targetComment)
        }
    }
}
