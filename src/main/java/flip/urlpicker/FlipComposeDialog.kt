/*
 * Hosts a compose-a-post dialog in which the user writes text, optionally attaches one image (from
 * the gallery or the camera), an article or a link, and sends it to one or more magazines. Setup
 * arguments are written to the fragment's Bundle by the companion's create and read back in
 * onCreate, which seeds the three view models. The dialog's Compose tree is a top bar, a scrolling
 * content list and a bottom bar, all drawn from one collected FlipComposeViewModel ui state. Text
 * typed into an embedded AppCompatEditText goes to the view model's statusMessage, which the top
 * bar reads to decide whether sending is allowed. Sending either posts straight to the already
 * chosen magazines through the picker view model or opens the magazine picker dialog, and a
 * finished post closes this dialog without reporting a cancel.
 */
package flip.urlpicker

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.button.PainterIconButton
import app.button.PlainIconButton
import app.button.VectorIconButton
import app.commentary.MagazineModel as MagazineItem
import app.typography.TextStyles
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import com.flipboard.flip_compose.viewmodels.FlipComposeMagazinePickerViewModel
import com.flipboard.flip_compose.viewmodels.FlipComposeViewModel
import com.flipboard.mentions.MentionsViewModel
import composestate.FlipComposeState
import composestate.FlipComposeState as UploadState
import designsystem.R as DesignR
import flipcompose.R
import compose.FlipComposeListener
import model.MentionLink
import util2.DateFormatter
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.lifecycle.ViewModelProvider
import com.flipboard.flip_compose.viewmodels.ComposeViewModelFactory

/**
 * The listener is a plain constructor argument, so only instances built through newInstance or
 * create receive one; onCreate hands it to the compose view model, which reports cancels and
 * completions through it.
 */
class FlipComposeDialog(
    private val flipComposeListener: FlipComposeListener? = null
) : BaseComposeDialog() {

    /**
     * Set by the AndroidView factory in renderContent and used by the mention button to append an
     * "@" and raise the keyboard; it stays null until the content list first composes its text
     * row.
     */
    private var editText: AppCompatEditText? = null

    /** The people mentioned in the text, as last collected; sent with a flip. */
    private var mentionLinks: List<MentionLink> = emptyList()

    /** Set once a post completes, so the dismiss that follows is not reported as a cancel. */
    private var postCompleted = false

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created. TakePicture reports only success or failure, so the target
     * Uri is kept in the view model by launchCameraCapture before launching and read back here.
     */
    private val takeImageLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            // On success the captured file sits at the Uri stored before launch; loading waits
            // until the view is started, so the upload begins only once the view lifecycle has
            // reached STARTED.
            flipComposeViewModel.imageUri?.let { uri ->
                viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                    loadPickedImage(uri)
                }
            }
        } else {
            // A cancelled or failed capture clears the stored Uri and returns the flip status to
            // its reset state, so the attachment buttons can be used again.
            flipComposeViewModel.imageUri = null
            flipComposeViewModel.resetFlipStatus()
        }
    }

    /**
     * GetContent hands back null when the user backs out of the picker, in which case nothing is
     * loaded and the state is left as it was.
     */
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let { pickedUri ->
            loadPickedImage(pickedUri)
        }
    }

    /**
     * All three view models come from viewModels(), which uses the overridden
     * defaultViewModelProviderFactory below, and they are scoped to this dialog fragment.
     */
    private val flipComposeViewModel: FlipComposeViewModel by viewModels()

    private val mentionsViewModel: MentionsViewModel by viewModels()

    private val magazinePickerViewModel: FlipComposeMagazinePickerViewModel by viewModels()

    lateinit var imageLoader: ImageLoader

    /** The dialog's view models are made with the app's services. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComposeViewModelFactory(super.defaultViewModelProviderFactory)

    /**
     * Every close path runs through here, including the close button and the post-completed
     * callback. A plain close tells the listener the compose was cancelled; after a successful
     * post postCompleted is already true, so onCancel is skipped.
     */
    override fun onDismiss() {
        if (!postCompleted) {
            flipComposeViewModel.listener?.onCancel()
        }
        super.onDismiss()
    }

    /**
     * Reads the setup Bundle written by create, so a dialog built without create gets no prefilled
     * article and no preselected magazine.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is set to whether the device reports any camera; renderBottomBar reads it to
        // decide whether the camera button is shown at all.
        flipComposeViewModel.isPosting =
            requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

        // A null listener leaves the view model's listener untouched, so onDismiss then has nobody
        // to report a cancel to.
        flipComposeListener?.let {
            flipComposeViewModel.setListener(it)
        }

        // Called by the compose view model after a post succeeds. Setting postCompleted before
        // calling onDismiss is what keeps that dismiss from being reported as a cancel.
        flipComposeViewModel.setPostCompletedCallback {
            postCompleted = true
            onDismiss()
        }

        // Only a reference link turns on the prefilled article; the other values are read under
        // their Bundle keys, so for example the value stored as articleAuthor is passed on as
        // description and the one stored as authorThumbnail as section.
        arguments?.getString("referenceLink")?.let { referenceLink ->
            flipComposeViewModel.existingArticleSelected(
                url = referenceLink,
                imageUrl = arguments?.getString("articleThumbnail"),
                title = arguments?.getString("articleTitle"),
                description = arguments?.getString("articleAuthor"),
                siteName = arguments?.getString("articleDomain"),
                section = arguments?.getString("authorThumbnail"),
                dateMs = arguments?.getLong("dateCreated")
                    ?: java.lang.Long.MIN_VALUE
            )
        }

        // A null id, as from newInstance or create without a preselected magazine, is still passed
        // on; what the picker view model does with it is up to setupMagazines.
        magazinePickerViewModel.setupMagazines(
            arguments?.getString("selectedMagazineId"))
    }

    /**
     * Lays out the mention, gallery, optional camera and link buttons in one row. The three
     * attachment buttons share one enabled flag, so once an image, article or link is attached, or
     * an upload or fetch is in progress, they all turn off together.
     */
    @Composable
    private fun renderBottomBar(state: FlipComposeState) {
        // Reads the camera flag set in onCreate; on a device without a camera the camera button
        // and its leading spacer are both left out.
        val isCameraAvailable = flipComposeViewModel.isPosting
        // Attachment buttons are only enabled while nothing has been attached yet
        val isReadyToPostOrFlip = state is FlipComposeState.Idle
        // Shared sizes for all the buttons: a 48 dp button around a 20 dp icon with 8 dp padding,
        // and 12 dp both between buttons and around the row.
        val spacing = 12.dp
        val buttonPadding = 8.dp
        val buttonSize = 48.dp
        val buttonIconSize = 20.dp

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The mention button is never disabled. It appends "@" to the end of the current text,
            // moves the cursor to the new end so typing continues after it, then focuses the field
            // and asks for the soft keyboard.
            PainterIconButton(
                painterResource(R.drawable.ic_mention),
                onClick = {
                    editText?.setText("${editText?.text?.toString()}@")
                    editText?.setSelection(editText?.text?.length ?: 0)
                    editText?.requestFocus()
                    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)
                            as InputMethodManager?
                    imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                },
                backgroundColor = colorResource(DesignR.color.background_secondary),
                buttonSize = buttonSize,
                iconSize = buttonIconSize,
                padding = buttonPadding,
                tint = colorResource(DesignR.color.icon_primary)
            )

            Spacer(modifier = Modifier.width(spacing))

            // Opens the system content picker for any image type; the chosen Uri comes back
            // through pickImageLauncher.
            PainterIconButton(
                painterResource(R.drawable.ic_image),
                onClick = { openImagePicker() },
                backgroundColor = colorResource(DesignR.color.background_secondary),
                buttonSize = buttonSize,
                iconSize = buttonIconSize,
                padding = buttonPadding,
                enabled = isReadyToPostOrFlip,
                tint = colorResource(DesignR.color.icon_primary)
            )

            // The spacer sits inside the same branch as the button, so hiding the camera also
            // removes the 12 dp gap before it.
            if (isCameraAvailable) {
                Spacer(modifier = Modifier.width(spacing))

                PainterIconButton(
                    painterResource(R.drawable.ic_camera),
                    onClick = { launchCameraCapture() },
                    backgroundColor = colorResource(DesignR.color.background_secondary),
                    buttonSize = buttonSize,
                    iconSize = buttonIconSize,
                    padding = buttonPadding,
                    enabled = isReadyToPostOrFlip,
                    tint = colorResource(DesignR.color.icon_primary)
                )
            }

            Spacer(modifier = Modifier.width(spacing))

            // The link picker is shown as a child fragment of this dialog, so it lives inside this
            // dialog's fragment manager and goes away with it.
            PainterIconButton(
                painterResource(R.drawable.ic_link),
                onClick = {
                    UrlPickerDialog().show(childFragmentManager, "Url Picker")
                },
                backgroundColor = colorResource(DesignR.color.background_secondary),
                buttonSize = buttonSize,
                iconSize = buttonIconSize,
                padding = buttonPadding,
                enabled = isReadyToPostOrFlip,
                tint = colorResource(DesignR.color.icon_primary)
            )
        }
    }

    /**
     * Builds the scrolling body: the text field first, then the selected attachment card when
     * there is one, then the magazine and upload-status rows from DialogContent.
     */
    @Composable
    private fun renderContent(state: FlipComposeState) {
        val coroutineScope = rememberCoroutineScope()
        // The mentions flow starts from an empty list, so the first frame composes with no
        // mentions before the view model emits.
        val mentions = mentionsViewModel.getMentionLinks()
            .collectAsState(initial = emptyList()).value
        // Each recomposition copies the latest mentions into the field, which flip and showPicker
        // read outside composition when the user sends.
        mentionLinks = mentions
        // The magazines the post goes to; read here so their rows follow the selection.
        val selectedIds = magazinePickerViewModel.selectedMagazineIds.collectAsState().value
        val iconSizePx = with(LocalDensity.current) { iconSize.toPx() }.toInt()
        val listState = rememberLazyListState()

        // The list fills the space the outer Column gives it through its weight, with 12 dp of
        // horizontal padding on both sides.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            state = listState
        ) {
            // The factory runs when the item first composes, which is the moment editText gets its
            // value. Every text change is written to statusMessage, where an empty or null text
            // becomes an empty string.
            item {
                AndroidView(
                    factory = { context ->
                        AppCompatEditText(context).also { editText = it }
                            .apply { doAfterTextChanged { flipComposeViewModel.statusMessage = it?.toString().orEmpty() } }
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // Only the ItemSelected family gets an attachment card; Idle, the in-progress states
            // and the error states show none here.
            if (state is FlipComposeState.ItemSelected) {
                item {
                    renderItemSelectedContent(state)
                }
            }

            // When no magazine ids are selected an empty list is passed, so no magazine rows
            // appear even if the selectedMagazines list still holds entries.
            DialogContent(if (selectedIds.isEmpty()) emptyList() else magazinePickerViewModel.selectedMagazines, state)
        }
    }

    /**
     * Chooses what the send button does. With a valid magazine selection the button posts
     * directly; otherwise it opens the magazine picker, which needs only an attachment or some
     * text to be enabled.
     */
    @Composable
    private fun renderTopBar(
        state: FlipComposeState
    ) {
        // While a post is running the send button is swapped for a 24 dp spinner, and the slot
        // stays visible even if the enabling conditions go false.
        val isFlipping = magazinePickerViewModel.isFlipping

        val inputFilled = flipComposeViewModel.statusMessage.isNotEmpty()

        val magazineChosen = magazinePickerViewModel.isSelectionValid

        val isItemSelected = state is FlipComposeState.ItemSelected

        // Text alone or an attachment alone is enough; for example an empty caption with a
        // selected link still counts as sendable.
        val isActionEnabled = isItemSelected || inputFilled

        // The direct-post path also needs at least one selected magazine id, on top of an
        // attachment or text.
        val isActionEnabledAndNotLoading =
            magazinePickerViewModel.selectedMagazineIds.collectAsState().value.isNotEmpty()
                    && isActionEnabled

        // The selected item's value becomes the url sent with the post; with nothing attached an
        // empty string is sent instead.
        val url = if (isItemSelected) (state as FlipComposeState.ItemSelected).selectedItem else ""

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            PlainIconButton(
                Icons.Filled.Close,
                onClick = { onDismiss() },
                tint = colorResource(DesignR.color.icon_primary)
            )

            // Both branches show the same send icon, but only the first posts directly; the second
            // hands the text, mentions and url to the picker dialog.
            if (magazineChosen) {
                AnimatedVisibility(visible = isActionEnabledAndNotLoading || isFlipping) {
                    if (isFlipping) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    } else {
                        TextButton(
                            onClick = {
                                flip(url, flipComposeViewModel.statusMessage)
                            },
                            enabled = isActionEnabledAndNotLoading
                        ) {
                            Icon(imageVector = Icons.Filled.Send, contentDescription = null)
                        }
                    }
                }
            } else {
                // In the picker branch the button fades in as soon as there is text or an
                // attachment, because magazines are chosen in the picker.
                AnimatedVisibility(visible = isActionEnabled) {
                    TextButton(
                        onClick = { showPicker(url) },
                        enabled = isActionEnabled
                    ) {
                        Icon(imageVector = Icons.Filled.Send, contentDescription = null)
                    }
                }
            }
        }
    }

    /**
     * Draws the link or article image cropped, at most 250 dp tall and 90% of the width, under a
     * darkening scrim; when there is no image it draws an empty bordered card instead.
     */
    @Composable
    private fun renderWebsiteThumbnail(imageUrl: String?) {
        if (imageUrl != null) {
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .clip(RoundedCornerShape(CornerSize(12.dp)))
            ) {
                // The scrim is applied before the size limits in the modifier chain and draws over
                // the loaded image.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = "",
                    modifier = Modifier
                        .then(gradientScrim)
                        .heightIn(max = imageHeight)
                        .fillMaxWidth(0.9f),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop
                )
            }
        } else {
            // Empty placeholder card when the link has no thumbnail
            Surface(
                modifier = Modifier
                    .heightIn(max = imageHeight)
                    .fillMaxWidth(0.9f),
                shape = RoundedCornerShape(12.dp),
                color = colorResource(DesignR.color.background_secondary),
                border = BorderStroke(1.dp, colorResource(DesignR.color.border_primary))
            ) {}
        }
    }

    /**
     * Draws the small close button on an attachment card. The flag changes only the colours,
     * swapping the text colour and the background colour, so the button can be pressed either way
     * and always resets the flip status.
     */
    @Composable
    private fun renderDismissButton(
        isEnabled: Boolean,
    ) {
        // Enabled means a text-coloured circle with a background-coloured icon; disabled reverses
        // the two.
        val backgroundColor = if (isEnabled) {
            colorResource(DesignR.color.text_primary)
        } else {
            colorResource(DesignR.color.background_primary)
        }
        val tint = if (isEnabled) {
            colorResource(DesignR.color.background_primary)
        } else {
            colorResource(DesignR.color.text_primary)
        }
        // Resetting the flip status is the only way, shown here, to drop an attachment, after
        // which the bottom bar's attachment buttons turn back on.
        VectorIconButton(
            Icons.Filled.Close,
            onClick = { flipComposeViewModel.resetFlipStatus() },
            modifier = Modifier.padding(top = 12.dp, end = 16.dp),
            backgroundColor = backgroundColor,
            buttonSize = 20.dp,
            iconSize = 18.dp,
            padding = 8.dp,
            tint = tint
        )
    }

    /**
     * An error row always carries a description and ends with a warning icon in place of the
     * spinner.
     */
    @Composable
    private fun renderProcessingItemError(
        content: String,
        description: String
    ) {
        renderProcessingItemCore(
            isLoading = false,
            content = content,
            description = description,
            trailingIcon = Icons.Filled.Warning
        )
    }

    /**
     * A loading row may have no description and shows a spinner at its end.
     */
    @Composable
    private fun renderProcessingItemLoading(
        content: String,
        description: String?,
    ) {
        renderProcessingItemCore(
            isLoading = true,
            content = content,
            description = description
        )
    }

    /**
     * Shared card for upload and fetch status: it is right-aligned at 90% width and between 90 dp
     * and 250 dp tall, with the title and optional description taking all space left of the
     * trailing spinner or icon.
     */
    @Composable
    private fun renderProcessingItemCore(
        isLoading: Boolean,
        content: String,
        description: String?,
        trailingIcon: ImageVector? = null
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterEnd
        ) {
            Surface(
                modifier = Modifier
                    .heightIn(thumbnailMinHeight, imageHeight)
                    .fillMaxWidth(0.9f),
                shape = RoundedCornerShape(12.dp),
                color = colorResource(DesignR.color.background_secondary),
                border = BorderStroke(1.dp, colorResource(DesignR.color.border_primary))
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight lets the texts take the space the trailing spinner or icon
                    // leaves.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = content, style = TextStyles.TitleStyles.mediumTitle)
                        description?.let {
                            Text(text = it, style = TextStyles.ParagraphStyles.body1)
                        }
                    }
                    // The spinner takes precedence over the icon; a non-loading row with no icon
                    // shows only its text.
                    if (isLoading) {
                        CircularProgressIndicator()
                    } else if (trailingIcon != null) {
                        Icon(imageVector = trailingIcon, contentDescription = null)
                    }
                }
            }
        }
    }

    /**
     * Draws the card for the current attachment, right-aligned in its row. Image, article and link
     * each get their own layout; any other selected subtype draws nothing.
     */
    @Composable
    private fun renderItemSelectedContent(
        state: FlipComposeState.ItemSelected
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.End
        ) {
            Box(
                modifier = Modifier.wrapContentSize(),
                contentAlignment = Alignment.TopEnd
            ) {
                // The Box is aligned TopEnd, so each dismiss button lands in the card's top-right
                // corner, while the overlays align themselves to the top-left or bottom-left.
                when (state) {
                    is FlipComposeState.ImageSelected -> {
                        AsyncImage(
                            model = state.imageUri,
                            contentDescription = "",
                            modifier = Modifier.clip(RoundedCornerShape(CornerSize(12.dp))),
                            contentScale = ContentScale.FillBounds
                        )
                        // The image card uses the reversed, darker colouring of the dismiss
                        // button.
                        renderDismissButton(isEnabled = false)
                    }

                    is FlipComposeState.ArticleSelected -> {
                        // An article is drawn as the thumbnail with the author row laid over its
                        // top and the date, title and domain laid over its bottom, leaving room on
                        // the right for the dismiss button.
                        renderWebsiteThumbnail(state.websiteImagePath)

                        Row(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .fillMaxWidth(0.9f)
                                .padding(start = 8.dp, top = 12.dp, end = 32.dp, bottom = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The avatar size is turned into pixels at the current density, for
                            // example 24 dp at a density of 2.0 gives 48 px, so the generated
                            // avatar bitmap matches its drawn size.
                            val avatarSizePx = with(LocalDensity.current) { avatarSize.toPx() }.toInt()
                            // Fall back to a generated avatar when the author has no image
                            AsyncImage(
                                model = state.authorImagePath
                                    ?: flipComposeViewModel.getNamedAvatarDrawable(avatarSizePx, state.authorName ?: ""),
                                contentDescription = "",
                                modifier = Modifier
                                    .size(avatarSize)
                                    .clip(CircleShape),
                                placeholder = rememberAsyncImagePainter(
                                    flipComposeViewModel.getNamedAvatarDrawable(avatarSizePx, state.authorName ?: "")
                                ),
                                contentScale = ContentScale.FillBounds
                            )

                            Spacer(modifier = Modifier.width(8.dp))

                            // A null author name leaves only the avatar in the row, and the
                            // generated avatar is still built with an empty name.
                            state.authorName?.let { authorName ->
                                Text(
                                    text = authorName,
                                    color = colorResource(DesignR.color.text_primary),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = TextStyles.ParagraphStyles.body1
                                )
                            }
                        }

                        Column(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .fillMaxWidth(0.9f)
                                .padding(start = 8.dp, end = 16.dp, bottom = 8.dp)
                        ) {
                            // Article dates are in seconds
                            if (state.dateCreated > 0L) {
                                // The stored seconds are multiplied by 1000 before formatting; a
                                // missing date, which create defaults to Long.MIN_VALUE, fails the
                                // greater-than-zero test, so no date line is shown.
                                Text(
                                    text = DateFormatter.formatRelativeTime(
                                        LocalContext.current,
                                        state.dateCreated * 1000
                                    ).toString(),
                                    color = colorResource(DesignR.color.text_primary).copy(alpha = 0.6f),
                                    overflow = TextOverflow.Ellipsis,
                                    style = TextStyles.ParagraphStyles.body1
                                )
                            }

                            // Titles may wrap to four lines before being cut off with an ellipsis;
                            // the author and domain lines stay on one line.
                            state.title?.let { title ->
                                Text(
                                    text = title,
                                    color = colorResource(DesignR.color.text_primary),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 4,
                                    style = TextStyles.TitleStyles.mediumTitle
                                )
                            }

                            state.sourceDomain?.let { sourceDomain ->
                                Text(
                                    text = sourceDomain,
                                    color = colorResource(DesignR.color.text_primary),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = TextStyles.ParagraphStyles.body1
                                )
                            }
                        }

                        renderDismissButton(isEnabled = true)
                    }

                    is FlipComposeState.LinkSelected -> {
                        // Uses the same overlay layout as an article card, though the pieces drawn
                        // in each overlay differ.
                        renderWebsiteThumbnail(state.websiteImagePath)

                        Row(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .fillMaxWidth(0.9f)
                                .padding(start = 8.dp, top = 12.dp, end = 32.dp, bottom = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A non-empty description is loaded as a small circular image;
                            // otherwise a spacer of the same width keeps the author name at the
                            // same indent.
                            if (!state.description.isNullOrEmpty()) {
                                AsyncImage(
                                    model = state.description,
                                    contentDescription = "",
                                    modifier = Modifier
                                        .size(avatarSize)
                                        .clip(CircleShape),
                                    contentScale = ContentScale.FillBounds
                                )
                            } else {
                                Spacer(modifier = Modifier.width(avatarSize))
                            }

                            Spacer(modifier = Modifier.width(8.dp))

                            state.authorName?.let { authorName ->
                                Text(
                                    text = authorName,
                                    color = colorResource(DesignR.color.text_primary),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = TextStyles.ParagraphStyles.body1
                                )
                            }
                        }

                        Column(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .fillMaxWidth(0.9f)
                                .padding(start = 8.dp, end = 16.dp, bottom = 8.dp)
                        ) {
                            // As in the article card, a date of zero or below hides the date line.
                            if (state.dateCreated > 0L) {
                                Text(
                                    text = DateFormatter.formatRelativeTime(
                                        LocalContext.current,
                                        state.dateCreated
                                    ).toString(),
                                    color = colorResource(DesignR.color.text_primary).copy(alpha = 0.6f),
                                    style = TextStyles.ParagraphStyles.body1
                                )
                            }

                            // Unlike the article card, the title line is always shown, falling
                            // back to the selected item's own value when the link has no title.
                            Text(
                                text = state.title ?: state.selectedItem,
                                color = colorResource(DesignR.color.text_primary),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 4,
                                style = TextStyles.TitleStyles.mediumTitle
                            )

                            state.sourceDomain?.let { sourceDomain ->
                                Text(
                                    text = sourceDomain,
                                    color = colorResource(DesignR.color.text_primary),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = TextStyles.ParagraphStyles.body1
                                )
                            }
                        }

                        // Both web cards use the enabled colouring of the dismiss button.
                        renderDismissButton(isEnabled = true)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * The MIME pattern accepts any image type; the result comes back through pickImageLauncher.
     */
    private fun openImagePicker() {
        pickImageLauncher.launch("image/*")
    }

    /**
     * Needs a file Uri the camera app can write to. When none can be made, the capture is dropped
     * without any message.
     */
    private fun launchCameraCapture() {
        val context = requireContext()
        /*
         * Create temp file to hold the image
         * Uri associated with the temp file
         * and save it with the view model
         */
        val uri = createImageUri(context) ?: return
        // Must be stored before launching, because takeImageLauncher's callback only learns
        // whether the capture worked and reads the Uri back from the view model.
        flipComposeViewModel.imageUri = uri
        takeImageLauncher.launch(uri)
    }

    /**
     * Makes a fresh temp JPEG in the app's external Pictures folder and returns a FileProvider Uri
     * for it. It returns null when that folder is unavailable or the file cannot be created.
     */
    private fun createImageUri(context: Context): Uri? {
        val filePrefix = "temp_image_"
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Deleting every earlier file with the prefix before creating the new one keeps at most
        // one leftover capture from piling up over later captures.
        if (storageDir != null) {
            // Remove temp images left over from earlier captures
            storageDir.listFiles { _, name ->
                name.startsWith(filePrefix)
            }?.forEach { leftoverFile ->
                leftoverFile.delete()
            }
            // The timestamp runs down to milliseconds and uses a fixed locale so its digits are
            // always ASCII; createTempFile then adds its own unique part before the .jpg suffix.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(Date())
            val fileName = "$filePrefix${timeStamp}_"
            // A failure to create the file is swallowed here and turns into a null return.
            val file = try {
                File.createTempFile(
                    fileName,
                    ".jpg",
                    storageDir
                )
            } catch (e: IOException) {
                null
            }
            if (file != null) {
                // Asks for the file to be removed when the JVM exits, alongside the prefix sweep
                // done on the next capture.
                file.deleteOnExit()
                // The authority is read from a string resource, so it has to match the
                // FileProvider authority declared for the app, or getUriForFile throws.
                return FileProvider.getUriForFile(
                    context,
                    context.resources.getString(R.string.file_manager_authority),
                    file
                )
            }
        }

        return null
    }

    /**
     * Picks one of two messages from the current network info: missing info or not connected gives
     * the no-connection text, while a connected network gives the connection-problem text. It is
     * shown as a long toast.
     */
    private fun showConnectionError() {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val error = if (activeNetworkInfo != null) {
            if (!activeNetworkInfo.isConnected) {
                requireContext().getString(DesignR.string.dialog_no_connection_message)
            } else {
                requireContext().getString(DesignR.string.dialog_connection_problem_message)
            }
        } else {
            requireContext().getString(DesignR.string.dialog_no_connection_message)
        }
        Toast.makeText(
            requireContext(),
            error,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Hands the image to the view model for upload; only a failure comes back here, and it is
     * shown as a connection message.
     */
    private fun loadPickedImage(uri: Uri) {
        flipComposeViewModel.handleImageUpload(requireContext(), uri) { exception ->
            if (exception != null) {
                showConnectionError()
            }
        }
    }

    // Darkens the drawn content with a vertical black gradient
    private val gradientScrim = Modifier.drawWithCache {
        // Three stops of black at 50%, 25% and 50% alpha run from the top to the bottom of the
        // drawn area, so the edges come out darker than the middle.
        val brush = Brush.verticalGradient(
            colors = listOf(
                Color.Black.copy(alpha = 0.5f),
                Color.Black.copy(alpha = 0.25f),
                Color.Black.copy(alpha = 0.5f)
            ),
            startY = 0f,
            endY = size.height
        )
        // drawContent must run first so that the multiply-blended rectangle darkens the image that
        // has already been drawn.
        onDrawWithContent {
            drawContent()
            drawRect(brush, blendMode = BlendMode.Multiply)
        }
    }

    /**
     * The rows below the text and any attachment: the magazines the post goes to, then the state
     * of an upload or a link lookup.
     */
    private fun LazyListScope.DialogContent(
        magazines: List<MagazineItem>,
        uploadState: UploadState,
    ) {
        // A stable key keeps the spacer item's identity across recompositions.
        item(key = "contentSpacer") {
            Spacer(modifier = Modifier.height(16.dp))
        }
        // Magazine rows get no explicit keys, so they are identified by their position in the
        // list.
        if (magazines.isNotEmpty()) {
            items(magazines) { magazine ->
                MagazineRow(magazine)
            }
        }
        // At most one status row is added, keyed by kind; Idle and the selected states add none.
        when (uploadState) {
            is UploadState.Uploading -> item(key = "uploading") {
                UploadingItem()
            }

            is UploadState.Fetching -> item(key = "fetching") {
                FetchingItem()
            }

            is UploadState.UploadingError -> item(key = "uploadingError") {
                UploadingErrorItem()
            }

            is UploadState.FetchingError -> item(key = "fetchingError") {
                FetchingErrorItem()
            }

            else -> {}
        }
    }

    /** One magazine the post goes to: its title, with a lock when it is private. */
    @Composable
    private fun MagazineRow(magazine: MagazineItem) {
        // Private magazines get a 12 dp lock and a 6 dp gap before the title; public ones start
        // with the title itself.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (magazine.isPrivate) {
                Icon(imageVector = Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(12.dp))
                Spacer(modifier = Modifier.width(6.dp))
            }
            // The title is upper-cased and kept to one line, cut with an ellipsis when too long.
            Text(
                text = magazine.title.uppercase(),
                color = colorResource(DesignR.color.text_primary),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyles.TitleStyles.smallTitle
            )
        }
    }

    /**
     * The four status rows differ only in their string resources and in whether they show a
     * spinner or a warning icon.
     */
    @Composable
    private fun UploadingItem() = renderProcessingItemLoading(
        stringResource(R.string.flip_compose_uploading_title), stringResource(R.string.flip_compose_uploading_message)
    )

    @Composable
    private fun FetchingItem() = renderProcessingItemLoading(
        stringResource(R.string.flip_compose_fetching_title), stringResource(R.string.flip_compose_fetching_message)
    )

    @Composable
    private fun UploadingErrorItem() = renderProcessingItemError(
        stringResource(R.string.flip_compose_upload_failed_title), stringResource(R.string.flip_compose_upload_failed_message)
    )

    @Composable
    private fun FetchingErrorItem() = renderProcessingItemError(
        stringResource(R.string.flip_compose_fetch_failed_title), stringResource(R.string.flip_compose_fetch_failed_message)
    )

    /**
     * Posts [caption] with [url] and the mentions straight to the chosen magazines. The text is
     * trimmed before posting; the picker gets the same trimmed text, so both paths post identical
     * content.
     */
    private fun flip(url: String, caption: String) {
        // The mentions are the last ones copied in by renderContent's composition.
        val targets = mentionLinks
        val text = caption.trim()
        // Post details are set on the picker view model before flipIntoMagazine is called, so the
        // post uses this text, these mentions and this url.
        magazinePickerViewModel.setPostDetails(text, targets, url)
        // Any error, whatever its cause, is shown as a connection message, and the dialog stays
        // open for another try.
        magazinePickerViewModel.flipIntoMagazine { error, magazinesPosted ->
            if (error != null) {
                showConnectionError()
            } else {
                // This reports the magazines actually posted, whether a comment was entered, and
                // how many magazines were selected; the view model then closes the dialog.
                flipComposeViewModel.onPostCompleted(
                    magazinesPosted,
                    text.isNotEmpty(),
                    magazinePickerViewModel.selectedMagazines.size
                )
            }
        }
    }

    /** Opens the magazine picker as a child of this dialog, with the same text and targets. */
    private fun showPicker(url: String) {
        // Trimmed the same way as flip, so a caption such as "  hello " reaches the picker as
        // "hello".
        val text = flipComposeViewModel.statusMessage.trim()
        // The preselected magazine id from the setup Bundle is passed along, so the picker can
        // start from the same magazine.
        FlipComposeMagazinePickerDialog(arguments?.getString("selectedMagazineId"), text, mentionLinks, url)
            .show(childFragmentManager, "Magazine_Picker")
    }

    /**
     * Size constants shared by the composables: the avatar is 24 dp, and the status and thumbnail
     * cards are kept between 90 dp and 250 dp tall.
     */
    companion object {
        private val iconSize = 40.dp
        private val avatarSize = 24.dp
        private val thumbnailMinHeight = 90.dp
        private val imageHeight = 250.dp

        /**
         * Opens an empty compose with only a possible preselected magazine; with a null reference
         * link, onCreate skips the prefilled article.
         */
        fun newInstance(
            preselectedMagazineId: String?,
            flipComposeListener: FlipComposeListener?
        ) = create(
            null,
            flipComposeListener,
            preselectedMagazineId
        )

        /**
         * Every argument goes into the fragment's Bundle, where the framework keeps it across
         * recreation. The dateCreated default of Long.MIN_VALUE is below zero, so cards built
         * without a date show no date line.
         */
        fun create(
            referenceLink: String?,
            flipComposeListener: FlipComposeListener?,
            preselectedMagazineId: String? = null,
            articleThumbnail: String? = null,
            articleTitle: String? = null,
            articleAuthor: String? = null,
            sourceDomain: String? = null,
            authorThumbnail: String? = null,
            dateCreated: Long = java.lang.Long.MIN_VALUE
        ): FlipComposeDialog {
            // The listener is passed to the constructor rather than the Bundle; onCreate gives it
            // to the view model only when it is not null.
            val dialog = FlipComposeDialog(flipComposeListener)
            dialog.arguments = Bundle().apply {
                putString("selectedMagazineId", preselectedMagazineId)
                putString("referenceLink", referenceLink)
                putString("articleThumbnail", articleThumbnail)
                putString("articleTitle", articleTitle)
                putString("articleAuthor", articleAuthor)
                // The source domain is stored under the articleDomain key, which is the key
                // onCreate reads it back from.
                putString("articleDomain", sourceDomain)
                putString("authorThumbnail", authorThumbnail)
                putLong("dateCreated", dateCreated)
            }

            return dialog
        }
    }

    /**
     * Stacks the top bar, the body and the bottom bar in a full-size column on the dialog
     * background colour; the body is weighted so the two bars keep their natural height and the
     * list takes the rest.
     */
    override val dialogContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(DesignR.color.background_dialog)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Collected once here and passed down, so all three parts draw from the same state
            // value in each recomposition.
            val state = flipComposeViewModel.uiState.collectAsState().value
            renderTopBar(state)
            // fill = true makes the body take all the height left between the bars, even when the
            // list is short.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = true)
            ) {
                renderContent(state)
            }
            renderBottomBar(state)
        }
    }
}
