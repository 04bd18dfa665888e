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
import flap.FlapConfig
import imageloading.ImageLoader
import app.mentions.MentionUserSelectorList
import theme.AppTheme

class CommentaryComposeBottomSheet : ComposeBottomSheet() {

    private val commentaryViewModel: CommentaryViewModel by viewModels()
    private val mentionsViewModel: MentionsViewModel by viewModels()

    /**
     * Both must be assigned before the sheet content first composes, or reading them throws.
     */
    lateinit var imageLoader: ImageLoader
    lateinit var flapConfig: FlapConfig

    override val sheetContent: @Composable ColumnScope.() -> Unit = @Composable {
        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope()
        // Keyed on the view model, so the same top bar state object is reused across
        // recompositions.
        val topBarState = remember(commentaryViewModel) { commentaryViewModel.topBarState }
        // Until the first emission the thread is EmptyCommentsThread, so showThread stays false
        // and no count header flashes in.
        val commentsThread by rememberFlowWithLifecycle(commentaryViewModel.commentsThread).collectAsState(EmptyCommentsThread)
        val comments by rememberFlowWithLifecycle(commentaryViewModel.comments).collectAsState(ReplyState.Idle)
        val mentions by rememberFlowWithLifecycle(mentionsViewModel.mentions).collectAsState(emptyList())
        val isDefaultTopBar = commentaryViewModel.topBarState == DefaultTopBarState
        val showThread = commentsThread.numComments > 0
        // True only while composing a new top-level comment: the state is ReplyingTo but no
        // specific comment is targeted.
        val isReplying = comments is ReplyState.ReplyingTo && comments.replyingTo == null

        val avatarStyle = AvatarPalette.avatarFactory
        CommentaryTopBar(
            topBarState = topBarState,
            showThread = showThread,
            isReplying = isReplying,
            coroutineScope = coroutineScope,
            overflowOptions = commentaryViewModel.generateOverflowOptions(context, true, null),
            avatarFactory = avatarStyle,
            onClickAddComment = { commentaryViewModel.setReplyTarget(null) },
        )

        Column(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // While mention suggestions exist they replace the thread list, so picking a user
            // never competes with scrolling comments.
            if (mentions.isNotEmpty())
                // After a mention is chosen, the rewritten entry text is pushed into the
                // commentary view model so both view models hold the same draft.
                MentionUserSelectorList(
                    modifier = Modifier,
                    mentions = mentions,
                    setSending = {
                        mentionsViewModel.setSending(it)
                        commentaryViewModel.onReplyTextChanged(mentionsViewModel.currentEntry.text)
                    },
                )
            else {
                if (commentsThread.numComments > 0) {
                    Text(
                        text = stringResource(R.string.comments_count, commentsThread.numComments),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        style = AppTheme.TextStyles.sectionTitle,
                    )
                    CommentaryThreadList(
                        comments = comments,
                        flattenedComments = commentsThread.flattenComments(),
                        highlightedCommentId = comments.replyingTo?.id,
                        generateOverflowOptions = commentaryViewModel::generateOverflowOptions,
                        commentaryImageLoader = imageLoader,
                        coroutineScope = coroutineScope,
                        mentionsImageLoader = commentaryViewModel.getImageLoader(),
                        isOwnCommentState = commentaryViewModel.getIsOwnComment(),
                        onRemoveComment = { commentaryViewModel.requestDeleteComment(it) },
                        updateReplyTarget = { commentaryViewModel.setReplyTarget(it) },
                        onClickLink = commentaryViewModel::linkSelected,
                    )
                }
            }
        }

        // Every text change goes to both view models so mention search and submission see the same
        // text.
        CommentEntryForm(
            currentComment = comments,
            isSubmitting = commentaryViewModel.getIsSubmitting(),
            emoticonMode = commentaryViewModel.getEmoticonMode(),
            userName = commentaryViewModel.getUserName(),
            replyTextState = commentaryViewModel.getReplyCommentState(),
            mentionsImageLoader = commentaryViewModel.getImageLoader(),
            commentaryImageLoader = imageLoader,
            getCurrentEntry = { mentionsViewModel.currentEntry },
            onReplyTextChanged = {
                commentaryViewModel.onReplyTextChanged(it)
                mentionsViewModel.updateEntry(it)
            },
            onPartialMention = { partialEntry ->
                coroutineScope.launch { mentionsViewModel.searchMentions(partialEntry) }
            },
            onCancelReply = { commentaryViewModel.setReplyTarget(null) },
            onSubmit = { coroutineScope.launch { addComment(false) } },
        )

        // Each dialog is shown from the same state it is handed, and is dismissed through the view
        // model so that state resets.
        AnimatedVisibility(visible = commentaryViewModel.showDeleteDialog.value) {
            DeleteCommentDialog(commentaryViewModel.showDeleteDialog) { commentaryViewModel.dismissDeleteDialog() }
        }
        AnimatedVisibility(visible = commentaryViewModel.showErrorDialog.value) {
            CommentErrorDialog(commentaryViewModel.showErrorDialog) { commentaryViewModel.dismissErrorDialog() }
        }
        AnimatedVisibility(visible = commentaryViewModel.showInfoDialog.value) {
            CommentInfoDialog(commentaryViewModel.showInfoDialog) { commentaryViewModel.dismissInfoDialog() }
        }
        AnimatedVisibility(visible = commentaryViewModel.showUploadPrompt.value) {
            // Confirming retries the submission with a forced upload
            ForceUploadDialog(
                commentaryViewModel.showUploadPrompt,
                flapConfig.uploadNotice,
                { coroutineScope.launch { addComment(true) } },
                {},
            )
        }
    }

    // Clears the mention entry on success, otherwise shows a toast
    private suspend fun addComment(shouldForceUpload: Boolean) {
        // The mention entry, not the reply text state, is what gets submitted. It is cleared only
        // on success, so a failed draft stays in the field for another try.
        if (commentaryViewModel.addComment(mentionsViewModel.currentEntry, shouldForceUpload))
            mentionsViewModel.clear()
        else
            Toast.makeText(requireContext(), "Adding comment failed", Toast.LENGTH_LONG).show()
    }
}
