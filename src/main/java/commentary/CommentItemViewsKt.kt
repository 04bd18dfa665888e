/*
 * Compose screens for a comment thread. They draw the list of comments, the header and caption for
 * the item being discussed, the entry form with its reply banner, and the confirmation dialogs.
 * Data comes in as Commentary, CommentItem and ReplyTarget values, and every user action goes back
 * out through the caller's lambdas; overflow-menu actions run in the caller's CoroutineScope. The
 * only state held here is the list scroll position and each overflow menu's open flag. Dialogs
 * close by writing false into a MutableState the caller passes in.
 */
package commentary

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import button.FLButtonWithLoading
import button.FLIconResButton
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import dialog.FLAlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.mentions.TextFieldWithMentions
import app.mentions.TextWithMentions
import app.commentary.Commentary
import app.commentary.FLImage
import app.commentary.FeedSectionLink2
import model.Mentions
import resources.Colors
import resources.Icons
import resources.Strings
import app.typography.TextStyles.LabelStyles
import app.typography.TextStyles.ParagraphStyles
import util2.DateFormatter
import java.util.concurrent.TimeUnit

/**
 * Lays comments out lazily, one CommentaryItem per comment. Ownership, overflow options and reply
 * highlighting are worked out per item from the callbacks. Only the item whose id equals
 * commentaryId gets replyEnabled; when commentaryId is null, a comment with a null id also
 * matches. isOwnComment is called twice per item, once for the row and once for the overflow
 * options.
 */
@Composable
fun CommentaryThreadList(
  commentReplyState: ReplyTarget,
  comments: List<Commentary>,
  commentaryId: String?,
  generateOverflowOptions: (Context, Boolean, Commentary) -> List<ActionHolder>,
  imageLoader: ImageLoader,
  coroutineScope: CoroutineScope,
  defaultAvatar: (String, Int) -> Drawable,
  isOwnComment: (Commentary) -> Boolean,
  onDeleteSelected: (Commentary) -> Unit,
  onReplySelected: (Commentary) -> Unit,
  onLinkSelected: (FeedSectionLink2) -> Unit
) {
  // This scroll state is shared between the LazyColumn and the LaunchedEffect below, which moves
  // it to the end of the list.
  val vListState = rememberLazyListState()

  LazyColumn(
    modifier = Modifier
      .fillMaxWidth()
      .wrapContentHeight(),
    state = vListState
  ) {
    // Lazy list keys must be unique. Comments without an id fall back to their identity hash, so
    // they keep a key until the list holds a different instance.
    items(
      items = comments,
      key = {
        it.id ?: System.identityHashCode(it)
      },
    ) { item ->
      CommentaryItem(
        commentary = item,
        isOwnComment = isOwnComment(item),
        replyEnabled = item.id == commentaryId,
        overflowOptions = generateOverflowOptions(LocalContext.current, isOwnComment(item), item),
        imageLoader = imageLoader,
        coroutineScope = coroutineScope,
        defaultAvatar = defaultAvatar,
        onDeleteSelected = onDeleteSelected,
        onReplySelected = onReplySelected,
        onLinkSelected = {
          onLinkSelected(it)
        }
      )
    }
  }

  // A new top-level comment goes to the end of the list, so scroll there.
  if (commentReplyState == ReplyTarget.NewCommentTarget) {
    // With n comments, index n is one past the last item, which lands the list at its end. This
    // runs again only when the target or the number of comments changes.
    LaunchedEffect(commentReplyState, comments.size) {
      vListState.scrollToItem(comments.size)
    }
  }
}

/**
 * Stacks three layers in one Box: the avatar at top-left, the text column to its right, and the
 * action buttons at top-right. A comment with a parent id is shifted right by 48dp so it reads as
 * a reply.
 */
@Composable
fun CommentaryItem(
  commentary: Commentary,
  isOwnComment: Boolean,
  replyEnabled: Boolean,
  overflowOptions: List<ActionHolder>,
  imageLoader: ImageLoader,
  coroutineScope: CoroutineScope,
  defaultAvatar: (String, Int) -> Drawable?,
  onDeleteSelected: (Commentary) -> Unit,
  onReplySelected: (Commentary) -> Unit,
  onLinkSelected: (FeedSectionLink2) -> Unit
) {
  Box(
    modifier = Modifier
      .background(colorResource(Colors.surface))
      .padding(start = if (commentary.hasParentCommentId()) 48.dp else 0.dp, end = 0.dp)
      .fillMaxWidth(),
    contentAlignment = Alignment.TopStart
  ) {
    // The default avatar drawable is built in pixels. At a density of 2.0, 32dp becomes 64px; at
    // 2.75 it becomes 88px, since toInt truncates.
    val vSizeInPx = with(LocalDensity.current) {
      32.dp.toPx().toInt()
    }

    // Uses the author's first image URL when there is one, otherwise the generated default avatar.
    // The same drawable is also the placeholder while the URL loads. A missing display name is
    // passed as "".
    AsyncImage(
      model = commentary.authorImage?.firstUrl
        ?: defaultAvatar(commentary.authorDisplayName ?: "", vSizeInPx),
      contentDescription = "",
      modifier = Modifier
        .align(Alignment.TopStart)
        .padding(16.dp)
        .clip(CircleShape)
        .size(32.dp),
      placeholder = rememberAsyncImagePainter(defaultAvatar(commentary.authorDisplayName ?: "", vSizeInPx)),
      contentScale = ContentScale.FillBounds
    )

    // The 64dp start inset clears the avatar: 16dp padding, plus the 32dp image, plus 16dp of gap.
    Column(
      modifier = Modifier
        .padding(start = 64.dp, top = 16.dp, end = 24.dp, bottom = 8.dp)
        .align(Alignment.TopStart),
    ) {
      Text(
        text = commentary.authorDisplayName ?: "",
        color = colorResource(Colors.secondaryText),
        style = LabelStyles.overline
      )
      Text(
        text = commentary.dateCreated?.let {
          // dateCreated is in seconds, so 90 becomes 90000 ms before formatting, and " ago" is
          // appended to the formatted text. A null date shows an empty line.
          DateFormatter.formatShortRelativeTime(
            LocalContext.current,
            TimeUnit.SECONDS.toMillis(it.toLong()),
            true
          ).toString() + " ago"
        } ?: "",
        color = colorResource(Colors.secondaryText),
        style = ParagraphStyles.body1
      )

      Row(
        modifier = Modifier
          .padding(top = 4.dp, bottom = 4.dp)
          .fillMaxWidth()
      ) {
        // A tapped mention is matched to the first section link whose imageURL equals the
        // mention's avatar URL. With no match, or no links at all, the tap does nothing.
        TextWithMentions(
          modifier = Modifier,
          mentionsString = Mentions.from(commentary),
          imageLoader = imageLoader,
          onMentionSelected = { mention ->
            commentary.sectionLinks?.find { it.imageURL == mention.avatarUrl }?.let(onLinkSelected)
          }
        )
      }
    }

    Row(
      modifier = Modifier
        .padding(start = 4.dp, top = 24.dp, end = 8.dp, bottom = 8.dp)
        .align(Alignment.TopEnd)
    ) {
      // Own comments get a delete button in place of reply, so a user cannot reply to their own
      // comment from this row.
      if (isOwnComment) {
        DeleteButton(
          modifier = Modifier.size(32.dp),
          onSelected = { onDeleteSelected(commentary) }
        )
      } else {
        ReplyButton(
          modifier = Modifier.size(32.dp),
          enabled = replyEnabled,
          onSelected = { onReplySelected(commentary) }
        )
      }

      // The overflow menu sits beside the delete or reply button in every row.
      MoreActionsOverflowButton(
        modifier = Modifier.size(32.dp),
        commentary = commentary,
        coroutineScope = coroutineScope,
        overflowOptions = overflowOptions
      )
    }
  }
}

/**
 * Keeps the menu's open flag in remembered local state, so it survives recomposition but is not
 * shared between rows. Choosing an entry launches its action in the given scope with the
 * commentary, which is null from FlipCaption. The menu closes at once, without waiting for the
 * action to finish.
 */
@Composable
fun MoreActionsOverflowButton(
  modifier: Modifier,
  commentary: Commentary?,
  coroutineScope: CoroutineScope,
  overflowOptions: List<ActionHolder>
) {
  var vMenuOpen by remember { mutableStateOf(false) }

  Box(modifier = modifier) {
    FLIconResButton(
      drawableId = Icons.more,
      onSelected = { vMenuOpen = true },
      shown = true,
      contentDescription = "",
      color = colorResource(Colors.iconTint)
    )

    DropdownMenu(expanded = vMenuOpen, onDismissRequest = { vMenuOpen = false }) {
      overflowOptions.forEach {
        DropdownMenuItem(
          onClick = {
            coroutineScope.launch {
              // Runs in the launched coroutine, so a slow action does not block the click handler.
              it.action(commentary)
            }
            vMenuOpen = false
          }
        ) {
          // Each entry shows its ActionHolder title; list order is the order of overflowOptions.
          Text(text = it.title, color = colorResource(Colors.secondaryText), style = LabelStyles.overline)
        }
      }
    }
  }
}

/**
 * Clear-icon button that only forwards the click; the caller decides what is deleted.
 */
@Composable
fun DeleteButton(
  modifier: Modifier,
  onSelected: () -> Unit
) {
  FLIconResButton(
    drawableId = Icons.clear,
    onSelected = onSelected,
    modifier = modifier,
    shown = true,
    contentDescription = "",
    color = colorResource(Colors.iconTint)
  )
}

/**
 * enabled only chooses between the active and the plain reply icon. The click reaches onSelected
 * in both cases.
 */
@Composable
fun ReplyButton(
  modifier: Modifier,
  enabled: Boolean,
  onSelected: () -> Unit
) {
  FLIconResButton(
    drawableId = if (enabled) Icons.replyActive else Icons.reply,
    onSelected = onSelected,
    modifier = modifier,
    shown = true,
    contentDescription = "",
    color = colorResource(Colors.iconTint)
  )
}

/**
 * Header row with an optional rounded avatar, then a one-line title that ellipsizes and a subtitle
 * below it. A null subtitle shows as "".
 */
@Composable
fun FlipHeader(
  modifier: Modifier = Modifier,
  title: String,
  subtitle: String?,
  avatar: FLImage?
) {
  Box(
    modifier = modifier
      .fillMaxWidth()
      .background(colorResource(Colors.header))
  ) {
    Row {
      val vAvatarUrl = avatar?.firstUrl
      // Without an avatar URL, a 48dp spacer holds the start of the row in place of the image.
      if (vAvatarUrl == null) {
        Spacer(modifier = Modifier.size(48.dp))
      } else {
        // The image is loaded through an explicit request so the picture can crossfade in once
        // loaded.
        AsyncImage(
          model = ImageRequest.Builder(LocalContext.current)
            .data(vAvatarUrl)
            .crossfade(true)
            .build(),
          contentDescription = null,
          modifier = Modifier
            .align(Alignment.CenterVertically)
            .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
            .clip(RoundedCornerShape(8.dp))
            .size(48.dp),
          contentScale = ContentScale.Crop
        )
      }

      Column(
        modifier = Modifier
          .padding(horizontal = 8.dp, vertical = 18.dp)
          .fillMaxHeight()
      ) {
        Row {
          Text(
            text = title,
            color = colorResource(Colors.primaryText),
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
          )
        }

        Row(modifier = Modifier.padding(top = 4.dp)) {
          Text(
            text = subtitle ?: "",
            color = colorResource(Colors.tertiaryText)
          )
        }
      }
    }
  }
}

/**
 * Draws the caption, the author's avatar with attribution and time, and reply plus overflow
 * buttons anchored centre-end, all within one Box. Its overflow menu gets no commentary, so those
 * actions receive null. Reply hands back the CommentAuthor, not a Commentary.
 */
@Composable
fun FlipCaption(
  caption: String,
  timestampMillis: Long,
  author: CommentAuthor,
  defaultAvatar: (String, Int) -> Drawable,
  replyTarget: String?,
  replyEnabled: Boolean,
  compactAvatar: Boolean,
  coroutineScope: CoroutineScope,
  overflowOptions: List<ActionHolder>,
  onReplySelected: (CommentAuthor) -> Unit
) {
  Box(
    modifier = Modifier
      .background(colorResource(Colors.surface))
      .fillMaxWidth()
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.Start
    ) {
      Text(
        text = caption,
        color = colorResource(Colors.secondaryText),
        style = LabelStyles.caption
      )
    }

    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(end = 24.dp),
      horizontalArrangement = Arrangement.Start
    ) {
      // A compact avatar is 32dp, otherwise 64dp; the pixel size handed to defaultAvatar follows
      // the same choice.
      val vAvatarSize = if (compactAvatar) 32.dp else 64.dp
      val vSizeInPx = with(LocalDensity.current) {
        vAvatarSize.toPx().toInt()
      }

      AsyncImage(
        model = author.image?.firstUrl ?: defaultAvatar(author.displayName ?: "", vSizeInPx),
        contentDescription = "",
        modifier = Modifier
          .align(Alignment.CenterVertically)
          .padding(start = 16.dp, top = 24.dp, bottom = 24.dp)
          .clip(CircleShape)
          .size(vAvatarSize),
        placeholder = rememberAsyncImagePainter(defaultAvatar(author.displayName ?: "", vSizeInPx)),
        contentScale = ContentScale.FillBounds
      )

      Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp)
      ) {
        // Fills the attribution string with the author name and reply target, using "" for either
        // when null.
        Text(
          text = stringResource(Strings.authorAttribution, author.displayName ?: "", replyTarget ?: ""),
          color = colorResource(Colors.secondaryText),
          style = LabelStyles.overline
        )

        // 0 marks a missing timestamp; CommentaryTopBar passes 0L when the item has none, and then
        // no time line is shown.
        if (timestampMillis != 0L) {
          Text(
            text = DateFormatter.formatShortRelativeTime(LocalContext.current, timestampMillis, true).toString() + " ago",
            color = colorResource(Colors.secondaryText),
            style = ParagraphStyles.body1
          )
        }
      }
    }

    Row(
      modifier = Modifier
        .padding(8.dp)
        .align(Alignment.CenterEnd),
      horizontalArrangement = Arrangement.End
    ) {
      ReplyButton(
        modifier = Modifier.size(32.dp),
        enabled = replyEnabled,
        onSelected = { onReplySelected(author) }
      )

      // There is no single comment here, so the overflow actions are called with null.
      MoreActionsOverflowButton(
        modifier = Modifier.size(32.dp),
        commentary = null,
        coroutineScope = coroutineScope,
        overflowOptions = overflowOptions
      )
    }
  }
}

/**
 * Stacks an 80dp FlipHeader over a FlipCaption. The caption appears only when the item has an
 * author.
 */
@Composable
fun CommentaryTopBar(
  commentItem: CommentItem,
  compactAvatar: Boolean,
  replyEnabled: Boolean,
  coroutineScope: CoroutineScope,
  overflowOptions: List<ActionHolder>,
  defaultAvatar: (String, Int) -> Drawable,
  onReplySelected: (CommentAuthor) -> Unit
) {
  Row(
    modifier = Modifier.fillMaxWidth()
  ) {
    Column(
      modifier = Modifier.fillMaxWidth()
    ) {
      FlipHeader(
        modifier = Modifier.height(80.dp),
        title = commentItem.title,
        subtitle = commentItem.subtitle,
        avatar = commentItem.avatar
      )

      commentItem.author?.let {
        // The item timestamp is in seconds and is turned into milliseconds here: 5 becomes 5000. A
        // null timestamp becomes 0L, which hides the time line.
        FlipCaption(
          caption = commentItem.caption ?: "",
          timestampMillis = commentItem.timestamp?.let { TimeUnit.SECONDS.toMillis(it.toLong()) } ?: 0L,
          author = it,
          defaultAvatar = defaultAvatar,
          replyTarget = commentItem.replyLabel,
          replyEnabled = replyEnabled,
          compactAvatar = compactAvatar,
          coroutineScope = coroutineScope,
          overflowOptions = overflowOptions,
          onReplySelected = onReplySelected
        )
      }
    }
  }
}

/**
 * Same clear icon as DeleteButton; here it cancels a reply.
 */
@Composable
fun ClearButton(
  modifier: Modifier,
  onClick: () -> (Unit)
) {
  FLIconResButton(
    drawableId = Icons.clear,
    onSelected = onClick,
    modifier = modifier,
    shown = true,
    contentDescription = "",
    color = colorResource(Colors.iconTint)
  )
}

/**
 * Banner above the entry field with a cancel button and "replying to" text. The name is read only
 * from a ReplyingTo state; any other ReplyTarget shows an empty name.
 */
@Composable
fun ReplyingToBanner(modifier: Modifier, onReplyCancelled: () -> (Unit), commentState: ReplyTarget) {
  Row(
    modifier = modifier
      .background(colorResource(Colors.header))
      .fillMaxWidth()
  ) {
    ClearButton(
      modifier = Modifier
        .padding(4.dp)
        .align(Alignment.CenterVertically)
        .size(32.dp),
      onClick = {
        onReplyCancelled()
      },
    )

    val replyingToUser = (commentState as? ReplyTarget.ReplyingTo)?.replyingTo?.authorDisplayName ?: ""

    Text(
      text = stringResource(Strings.replyingTo, replyingToUser),
      modifier = Modifier
        .align(Alignment.CenterVertically)
        .padding(start = 4.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
      color = colorResource(Colors.primaryText),
      style = ParagraphStyles.body2
    )
  }
}

/**
 * The entry row holds the user's avatar, a mention-aware text field and a Post button, with the
 * reply banner above it while a reply is in progress. The draft lives with the caller: the field
 * reads it through getMentionsString and reports edits through onCommentUpdated and
 * onMentionUpdated.
 */
@Composable
fun CommentEntryForm(
  replyState: ReplyTarget,
  enabled: Boolean,
  isLoading: Boolean,
  avatarUrl: String?,
  currentUserName: () -> String?,
  defaultAvatar: (String, Int) -> Drawable?,
  imageLoader: ImageLoader,
  getMentionsString: () -> Mentions,
  onCommentUpdated: (String) -> Mentions,
  onMentionUpdated: (String) -> Unit,
  onReplyCancelled: () -> Unit,
  onPostComment: () -> Unit
) {
  // Read from the current draft each time the form composes. The Post button is shown only while
  // the draft text is non-empty.
  val vShowButton by mutableStateOf(getMentionsString().text.isNotEmpty())

  Row(
    modifier = Modifier
      .background(colorResource(Colors.surface))
      .fillMaxWidth()
  ) {
    Column {
      // The banner appears whenever the reply state points at a comment.
      if (replyState.targetComment != null) {
        ReplyingToBanner(
          modifier = Modifier.height(36.dp),
          onReplyCancelled = onReplyCancelled,
          commentState = replyState
        )
      }

      Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)
      ) {
        val vSizeInPx = with(LocalDensity.current) {
          32.dp.toPx().toInt()
        }

        Spacer(modifier = Modifier.size(16.dp))

        // With no avatar URL, the current user's name (or "") seeds the generated avatar, which
        // also serves as the placeholder.
        AsyncImage(
          model = avatarUrl ?: defaultAvatar(currentUserName() ?: "", vSizeInPx),
          contentDescription = "",
          modifier = Modifier
            .align(Alignment.CenterVertically)
            .clip(CircleShape)
            .size(32.dp),
          placeholder = rememberAsyncImagePainter(defaultAvatar(currentUserName() ?: "", vSizeInPx)),
          contentScale = ContentScale.FillBounds
        )

        Spacer(modifier = Modifier.size(16.dp))

        TextFieldWithMentions(
          modifier = Modifier
            .fillMaxWidth()
            .height(92.dp)
            .weight(1f),
          imageLoader = imageLoader,
          // The field shows the draft anew when it was changed outside the field (a mention
          // picked, or the draft emptied after posting).
          reset = getMentionsString().editedOutsideField,
          hint = stringResource(Strings.addCommentHint),
          maxLines = 4,
          getCurrentMentionString = getMentionsString,
          onValueChange = onCommentUpdated,
          onMentionUpdated = onMentionUpdated
        )

        FLButtonWithLoading(
          stringResource(Strings.post),
          { onPostComment() },
          Modifier
            .align(Alignment.CenterVertically)
            .padding(horizontal = 8.dp, vertical = 4.dp),
          enabled,
          false,
          vShowButton
        )
      }
    }
  }
}

/**
 * All four dialogs in this file follow one pattern. Every exit writes false into the caller's
 * openDialog before any callback runs, and dismissing the dialog behaves like cancel. Here,
 * confirming deletes through onSelected.
 */
@Composable
fun triggerDeleteConfirmation(
  openDialog: MutableState<Boolean>,
  onSelected: () -> Unit
) {
  val vConfirmText = stringResource(Strings.delete)
  val vCancelText = stringResource(Strings.cancel)
  val vOnDismiss = { openDialog.value = false }
  val vOnConfirm = {
    openDialog.value = false
    onSelected()
  }
  val vOnCancel = {
    openDialog.value = false
  }

  FLAlertDialog(
    onDismiss = vOnDismiss,
    confirmText = vConfirmText,
    onConfirm = vOnConfirm,
    cancelText = vCancelText,
    onCancel = vOnCancel,
    title = DialogDefaults.deleteTitle,
    text = DialogDefaults.deleteText
  )
}

/**
 * Same pattern; confirming hands control to onSelected to start account creation.
 */
@Composable
fun triggerCreateAccountDialog(
  openDialog: MutableState<Boolean>,
  onSelected: () -> Unit
) {
  val vConfirmText = stringResource(Strings.createAccount)
  val vCancelText = stringResource(Strings.cancel)
  val vOnDismiss = { openDialog.value = false }
  val vOnConfirm = {
    openDialog.value = false
    onSelected()
  }
  val vOnCancel = {
    openDialog.value = false
  }

  FLAlertDialog(
    onDismiss = vOnDismiss,
    confirmText = vConfirmText,
    onConfirm = vOnConfirm,
    cancelText = vCancelText,
    onCancel = vOnCancel,
    title = DialogDefaults.createAccountTitle,
    text = DialogDefaults.createAccountText
  )
}

/**
 * Same pattern; confirming reports through onSelected.
 */
@Composable
fun triggerReportConfirmation(
  openDialog: MutableState<Boolean>,
  onSelected: () -> Unit
) {
  val vConfirmText = stringResource(Strings.report)
  val vCancelText = stringResource(Strings.cancel)

  val vOnDismiss = { openDialog.value = false }
  val vOnConfirm = {
    openDialog.value = false
    onSelected()
  }
  val vOnCancel = {
    openDialog.value = false
  }

  FLAlertDialog(
    onDismiss = vOnDismiss,
    confirmText = vConfirmText,
    onConfirm = vOnConfirm,
    cancelText = vCancelText,
    onCancel = vOnCancel,
    title = DialogDefaults.reportTitle,
    text = DialogDefaults.reportText
  )
}

/**
 * The roles are swapped here. The confirm button means "edit comment" and calls
 * onEditPostSelected, while the cancel button posts anyway through onForcePostSelected. Dismissing
 * only closes, so nothing is posted. The body text carries a tappable link to the guidelines URL.
 */
@Composable
fun triggerToxicCommentConfirmation(
  openDialog: MutableState<Boolean>,
  communityGuidelinesUrl: String,
  onForcePostSelected: () -> Unit,
  onEditPostSelected: () -> Unit
) {
  val vConfirmText = stringResource(Strings.editComment)
  val vCancelText = stringResource(Strings.postAnyway)

  val vOnDismiss = { openDialog.value = false }
  val vOnConfirm = {
    openDialog.value = false
    onEditPostSelected()
  }
  val vOnCancel = {
    openDialog.value = false
    onForcePostSelected()
  }

  FLAlertDialog(
    onDismiss = vOnDismiss,
    confirmText = vConfirmText,
    onConfirm = vOnConfirm,
    cancelText = vCancelText,
    onCancel = vOnCancel,
    title = DialogDefaults.toxicCommentTitle,
    text = {
      val vLinkPhrase = stringResource(Strings.communityGuidelines)
      val vMessageText = stringResource(Strings.toxicCommentMessage, vLinkPhrase)
      val vAnnotatedString = buildAnnotatedString {

        append(vMessageText)

        // The link span is located by searching the formatted message for the phrase. If the
        // message is "Read the Guidelines" and the phrase is "Guidelines", start is 9 and end is
        // 19.
        val vStart = vMessageText.indexOf(vLinkPhrase)

        val vEnd = vStart + vLinkPhrase.length

        addStyle(
          style = SpanStyle(
            color = colorResource(Colors.linkColor),
            textDecoration = TextDecoration.Underline
          ),
          start = vStart,
          end = vEnd
        )
        // A "URL" annotation is attached to the same range as the link style. The click handler
        // below looks up annotations at the tapped offset, so only taps inside 9 to 19 in the
        // example open the URL; taps elsewhere find nothing.
        addStringAnnotation(
          tag = "URL",
          annotation = communityGuidelinesUrl,
          start = vStart,
          end = vEnd
        )
      }

      val vUriHandler = LocalUriHandler.current

      ClickableText(
        text = vAnnotatedString,
        modifier = Modifier
          .padding(16.dp)
          .fillMaxWidth(),
        onClick = { offset ->
          vAnnotatedString
            .getStringAnnotations(tag = "URL", start = offset, end = offset)
            .firstOrNull()
            ?.let { vUriHandler.openUri(it.item) }
        }
      )
    }
  )
}
