/*
 * Builds a comment bottom sheet whose Compose content is driven by two view models scoped to this
 * fragment: one supplies the comment thread, the reply target and the sending state, and the other
 * supplies mention suggestions and the entry that holds the typed text with its mentions. Typed
 * text goes from the entry form into both view models, and a chosen mention is written into the
 * mention entry before the reply text is copied from it. Posting goes through addComment, which
 * submits that entry and clears it on success. A toxic-comment warning can repeat the post with a
 * forced upload.
 */
package commentary

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import com.flipboard.commentary.CommentaryViewModel
import com.flipboard.mentions.MentionsViewModel
import kotlinx.coroutines.launch
import util2.AvatarPalette
import core.R
import coil.ImageLoader
import app.mentions.MentionsSelectorList
import app.typography.TextStyles
import resources.Strings
import util2.DeviceWindowInfo

/**
 * The comment sheet of one item: its header, the comment thread (or, while an '@' query is typed,
 * the profiles to mention), the entry form, and the delete, sign-in, report and toxic-comment
 * dialogs.
 */
class CommentaryComposeBottomSheet : ComposeBottomSheet() {

    /**
     * viewModels() scopes both view models to this fragment, so they outlive recomposition and
     * configuration changes.
     */
    private val commentaryViewModel: CommentaryViewModel by viewModels()
    private val mentionsViewModel: MentionsViewModel by viewModels()

    /** The image loader for avatars in the thread and in mention chips: set by the DI graph (CommentaryComposeInjector). */
    var injectedImageLoader: ImageLoader? = null

    /** The API server's settings, set by the DI graph. */
    var preferenceStore: store.PreferenceStore? = null

    /**
     * Resolved on first access, so requireContext() runs only after the fragment is attached. An
     * injected loader wins over the DeviceWindowInfo fallback, and setting injectedImageLoader
     * after the first read has no effect.
     */
    val imageLoader: ImageLoader by lazy { injectedImageLoader ?: DeviceWindowInfo.getWindowInfo(requireContext()) }

    /**
     * Recomposes whenever any of the three collected flows emits.
     */
    override val sheetContent: @Composable ColumnScope.() -> Unit = @Composable {
        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope()
        // Until the first emission the thread is the empty thread, so showThread stays false
        // and no count header flashes in.
        val commentsThread by rememberFlow(commentaryViewModel.commentsThread).collectAsState(CommentaryThreadHolder.emptyThread)
        // Despite its name this holds the reply target, not comment text, and it starts as
        // NoReplyTarget.
        val comments by rememberFlow(commentaryViewModel.replyCommentState).collectAsState(ReplyTarget.NoReplyTarget)
        // Starts empty, so the thread is shown until a mention search returns matches.
        val mentions by rememberFlow(mentionsViewModel.mentions).collectAsState(emptyList())
        val showThread = commentsThread.numComments > 0
        // True only for a ReplyingTo state that names no particular comment; a reply to a specific
        // comment leaves it false.
        val isReplying = comments is ReplyTarget.ReplyingTo && comments.targetComment == null

        val avatarStyle = AvatarPalette.avatarFactory
        CommentaryTopBar(
            commentItem = commentaryViewModel.getCurrentUser(),
            compactAvatar = showThread,
            replyEnabled = isReplying,
            coroutineScope = coroutineScope,
            overflowOptions = commentaryViewModel.generateOverflowOptions(context, true, null),
            defaultAvatar = avatarStyle,
            onReplySelected = { commentaryViewModel.setReplyTarget(null) },
        )

        // weight(1f) lets this column take the height left between the top bar and the entry form,
        // which keeps the form at the bottom of the sheet.
        Column(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Any mention suggestions replace the thread entirely, and the thread comes back once
            // the list is empty again.
            if (mentions.isNotEmpty())
                // The mention entry is updated first and its text is then copied into the comment
                // view model, so both hold the same text after a selection.
                MentionsSelectorList(
                    modifier = Modifier,
                    mentions = mentions,
                    onMentionSelected = {
                        mentionsViewModel.setSending(it)
                        commentaryViewModel.onReplyTextChanged(mentionsViewModel.currentEntry.text)
                    },
                )
            else {
                // With zero comments nothing is drawn here. With numComments of 3, the count
                // header appears above the list.
                if (commentsThread.numComments > 0) {
                    Text(
                        text = stringResource(R.string.comments_count, commentsThread.numComments),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        style = TextStyles.TitleStyles.smallTitle,
                    )
                    // The thread is passed flattened, and commentaryId is the id of the targeted
                    // comment, or null when no comment is targeted.
                    CommentaryThreadList(
                        commentReplyState = comments,
                        comments = commentsThread.flattenComments(),
                        commentaryId = comments.targetComment?.id,
                        generateOverflowOptions = commentaryViewModel::generateOverflowOptions,
                        imageLoader = imageLoader,
                        coroutineScope = coroutineScope,
                        defaultAvatar = commentaryViewModel.getImageLoader(),
                        isOwnComment = commentaryViewModel.getIsOwnComment(),
                        onDeleteSelected = { commentaryViewModel.requestDeleteComment(it) },
                        onReplySelected = { commentaryViewModel.setReplyTarget(it) },
                        onLinkSelected = commentaryViewModel::openLink,
                    )
                }
            }
        }

        // enabled and isLoading both read getSending(), so the form is disabled exactly while it
        // reports true. Each edit goes to both view models, and mention searches run in the
        // composition's coroutine scope.
        CommentEntryForm(
            replyState = comments,
            enabled = !commentaryViewModel.getSending(),
            isLoading = commentaryViewModel.getSending(),
            avatarUrl = commentaryViewModel.getUserImageUrl(),
            currentUserName = commentaryViewModel.getUserName(),
            defaultAvatar = commentaryViewModel.getImageLoader(),
            imageLoader = imageLoader,
            getMentionsString = { mentionsViewModel.currentEntry },
            onCommentUpdated = {
                commentaryViewModel.onReplyTextChanged(it)
                mentionsViewModel.updateEntry(it)
            },
            onMentionUpdated = { partialEntry ->
                coroutineScope.launch { mentionsViewModel.searchMentions(partialEntry) }
            },
            onReplyCancelled = { commentaryViewModel.setReplyTarget(null) },
            onPostComment = { coroutineScope.launch { addComment(false) } },
        )

        // Each dialog receives the same state holder that controls its visibility, and the
        // trailing lambda is its confirm action.
        AnimatedVisibility(visible = commentaryViewModel.getShowDeleteDialog().value) {
            triggerDeleteConfirmation(commentaryViewModel.getShowDeleteDialog()) { commentaryViewModel.deleteSelectedComment() }
        }
        // An unverified user is offered sign-in, which the screen that opened the sheet handles.
        AnimatedVisibility(visible = commentaryViewModel.getShowUnverifiedDialog().value) {
            // The confirm action reloads through refresh().
            triggerCreateAccountDialog(commentaryViewModel.getShowUnverifiedDialog()) { commentaryViewModel.refresh() }
        }
        AnimatedVisibility(visible = commentaryViewModel.getShowReportConfirmation().value) {
            triggerReportConfirmation(commentaryViewModel.getShowReportConfirmation()) { commentaryViewModel.reportSelectedComment() }
        }
        // The final lambda, run when the warning is dismissed, does nothing.
        AnimatedVisibility(visible = commentaryViewModel.getShowToxicWarning().value) {
            // Posting anyway retries the submission with a forced upload
            triggerToxicCommentConfirmation(
                commentaryViewModel.getShowToxicWarning(),
                stringResource(Strings.communityGuidelinesUrl),
                { coroutineScope.launch { addComment(true) } },
                {},
            )
        }
    }

    // Clears the mention entry on success, otherwise shows a toast
    private suspend fun addComment(shouldForceUpload: Boolean) {
        // The whole mention entry is submitted, not just a string. Clearing it only on success
        // keeps the draft in place for another try.
        if (commentaryViewModel.addComment(mentionsViewModel.currentEntry, shouldForceUpload))
            mentionsViewModel.clear()
        else
            Toast.makeText(requireContext(), "Adding comment failed", Toast.LENGTH_LONG).show()
    }
}
