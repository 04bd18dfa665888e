package flip.urlpicker

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import components.ToolbarIconButton
import design.R
import models.MagazineItem
import state.UploadState
import typography.AppTypography

class FlipComposeDialog : BaseComposeDialog() {

    private val composeViewModel: FlipComposeViewModel by viewModels()
    private val inputViewModel: FlipInputViewModel by viewModels()
    private val resultViewModel: FlipResultViewModel by viewModels()

    // Darkens the drawn content with a vertical black gradient
    private val gradientScrim = Modifier.drawWithCache {
        // drawWithCache rebuilds this brush only when the size changes. endY follows the current
        // height, so the gradient always spans the whole box.
        val brush = Brush.verticalGradient(
            colors = listOf(
                Color.Black.copy(alpha = 0.5f),
                Color.Black.copy(alpha = 0.25f),
                Color.Black.copy(alpha = 0.5f)
            ),
            startY = 0f,
            endY = size.height
        )
        // Content is drawn first and the gradient is multiplied over it. Reversing the order would
        // paint the content over the scrim. The scrim is darkest at the top and bottom (alpha 0.5)
        // and lighter in the middle (0.25).
        onDrawWithContent {
            drawContent()
            drawRect(brush, blendMode = BlendMode.Multiply)
        }
    }

    @Composable
    private fun DialogContent(
        magazines: List<MagazineItem>,
        uploadState: UploadState,
    ) {
        // This scope is cancelled when DialogContent leaves the composition, so work started from
        // the input row does not outlive it.
        val scope = rememberCoroutineScope()
        LazyColumn {
            // Fixed keys keep the input row's state when the magazine rows or the status row above
            // and below it change.
            item(key = "Input") {
                InputItem(scope)
            }
            item(key = "contentSpacer") {
                Spacer(modifier = Modifier.height(16.dp))
            }
            if (magazines.isNotEmpty()) {
                items(magazines) { magazine ->
                    MagazineRow(magazine)
                }
            }
            // At most one status row follows the magazine list. Any other upload state adds no
            // row.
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

                is UploadState.ItemSelected -> item(key = "itemSelectedContent") {
                    ItemSelectedContent(uploadState)
                }

                else -> {}
            }
        }
    }

    @Composable
    private fun ProcessingItemCore(
        isLoading: Boolean,
        title: String,
        message: String,
        icon: ImageVector?,
    ) {
        Surface {
            Box(contentAlignment = Alignment.TopEnd) {
                // The close button appears only when nothing is loading.
                if (!isLoading) {
                    CloseButton(true)
                }
                // The body stays between 100 and 250 dp tall and is centred under the top-end
                // close button.
                Column(
                    modifier = Modifier
                        .heightIn(min = 100.dp, max = 250.dp)
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A spinner replaces the icon while loading. With no spinner and a null icon,
                    // the spacer and texts still keep their place.
                    if (isLoading) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    } else if (icon != null) {
                        Icon(icon, contentDescription = "", modifier = Modifier.size(24.dp))
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = title,
                        color = colorResource(R.color.text_primary),
                        textAlign = TextAlign.Center,
                        style = AppTypography.Title.large
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = message,
                        color = colorResource(R.color.text_secondary),
                        textAlign = TextAlign.Center,
                        style = AppTypography.Body.medium
                    )
                }
            }
        }
    }

    @Composable
    private fun TopBar(
        isPosting: Boolean,
        showPostButton: Boolean,
        showPickerButton: Boolean,
        enabled: Boolean,
        navFrom: String,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AnimatedVisibility(visible = showPostButton) {
                if (isPosting) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp).padding(12.dp))
                } else {
                    // The text is trimmed before posting. The picker button sends the same trimmed
                    // text and targets, so both paths post identical content.
                    ToolbarIconButton(
                        icon = h0.c_2.a(Icons.Default),
                        onClick = {
                            val input = inputViewModel.input
                            val targets = input.targets
                            val text = input.text.trim().toString()
                            composeViewModel.flip(text, targets, navFrom)
                            composeViewModel.onFlipFinished { error, magazinesPosted ->
                                if (error != null) {
                                    // On error the dialog stays open, so the input is kept and the
                                    // post can be retried.
                                    showFlipError()
                                } else {
                                    dismiss()
                                    // This reports the magazines actually posted, whether a
                                    // comment was entered, and how many magazines were selected.
                                    resultViewModel.onFlipped(
                                        magazinesPosted,
                                        composeViewModel.comment.isNotEmpty(),
                                        composeViewModel.selectedMagazines.size
                                    )
                                }
                            }
                        },
                        enabled = enabled,
                        tint = colorResource(R.color.icon_tint)
                    )
                }
            }
            // The picker opens as a child of this dialog, using the same magazine source and
            // navFrom as the direct post.
            AnimatedVisibility(visible = showPickerButton) {
                ToolbarIconButton(
                    icon = h0.a_2.a(Icons.Default),
                    onClick = {
                        val input = inputViewModel.input
                        val targets = input.targets
                        val text = input.text.trim().toString()
                        MagazinePickerDialog(composeViewModel.magazineSource, text, targets, navFrom)
                            .show(childFragmentManager, "Magazine_Picker")
                    },
                    enabled = enabled,
                    tint = colorResource(R.color.icon_tint)
                )
            }
        }
    }
}
