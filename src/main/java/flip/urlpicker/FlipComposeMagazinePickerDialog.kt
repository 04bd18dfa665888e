/*
 * A full-screen dialog that lets the user pick one or more magazines to post a URL, caption and
 * mention links into, and then posts them. The picker view model holds the magazine lists and the
 * selected ids as flows, which the composables collect, and every tap on a row, checkbox or button
 * goes back through it. onCreate seeds that view model once. The check button calls
 * flipIntoMagazine. On success it dismisses the dialog and reports to the view model shared with
 * the parent fragment; on failure it shows a toast that depends on network state.
 */
package flip.urlpicker

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import button.FLIconButton
import app.checkbox.FLCheckboxDefaults as FlipCheckboxDefaults
import coil.compose.AsyncImage
import com.flipboard.flip_compose.viewmodels.FlipComposeMagazinePickerViewModel
import com.flipboard.flip_compose.viewmodels.FlipComposeViewModel
import app.commentary.MagazineModel as MagazineItem
import model.MentionLink
import resources.R
import app.typography.TextStyles
import util2.DateFormatter
import androidx.lifecycle.ViewModelProvider
import com.flipboard.flip_compose.viewmodels.ComposeViewModelFactory

/**
 * The four constructor values are read only in onCreate, to seed the picker view model on first
 * creation.
 */
class FlipComposeMagazinePickerDialog(
  private val preselectedMagazineId: String?,
  private val caption: String,
  private val mentionLinks: List<MentionLink>,
  private val url: String,
) : FlipComposeFullscreenDialog() {

  companion object {
    /**
     * One radius is used for the image clip, the empty placeholder and the new-magazine tile, so
     * all thumbnails in a column have matching corners.
     */
    private val thumbnailCornerRadius = 8.dp
  }

  /**
   * Scoped to this dialog fragment, so the lists and selection live as long as the dialog does and
   * survive configuration changes.
   */
  private val magazinePickerViewModel: FlipComposeMagazinePickerViewModel by viewModels()

  // Shared with the parent fragment
  private val composeViewModel: FlipComposeViewModel by viewModels(
    ownerProducer = { requireParentFragment() },
  )

  /** The dialog's view models are made with the app's services. */
  override val defaultViewModelProviderFactory: ViewModelProvider.Factory
    get() = ComposeViewModelFactory(super.defaultViewModelProviderFactory)

  /**
   * The inner Column takes the height left below the top bar through weight(1f), so the list's
   * fillMaxSize fills only that remainder and the bar stays fixed while the list scrolls.
   */
  override val dialogContent: @Composable () -> Unit = {
    Column(
      modifier = Modifier
        .fillMaxSize()
        .background(colorResource(R.color.background)),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      TopBar()
      Column(modifier = Modifier
        .fillMaxWidth()
        .weight(1f)) {
        MagazineList()
      }
    }
  }

  /**
   * Android re-creates fragments through the no-argument constructor, so after a re-creation the
   * retained view model keeps the values it was given on the first creation.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // On re-creation the fields hold the no-argument defaults (null id, empty caption, list and
    // URL), so seeding again would overwrite the retained post details and selection with blanks.
    if (savedInstanceState == null) {
      magazinePickerViewModel.setPostDetails(caption, mentionLinks, url)
      magazinePickerViewModel.setupMagazines(preselectedMagazineId)
    }
  }

  /**
   * Constructor to re-create picker with no args
   */
  constructor() : this(
    preselectedMagazineId = null,
    caption = "",
    mentionLinks = emptyList(),
    url = "",
  )

  /**
   * Uppercases the text itself; MagazineList also passes already uppercased strings, so the second
   * call leaves them unchanged.
   */
  @Composable
  private fun MagazineHeader(headerText: String) {
    Text(
      text = headerText.uppercase(),
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
      color = colorResource(R.color.text_secondary),
      style = TextStyles.LabelStyles.overline,
    )
  }

  @Composable
  private fun MagazineItem(magazineItem: MagazineItem) {
    // Read once per composition and captured by both click handlers below, so taps that arrive
    // while a post is in flight are ignored.
    val isPosting = magazinePickerViewModel.isFlipping
    // Each row collects the shared selection and checks only its own id, so toggling one magazine
    // recomposes rows from the same flow.
    val isSelected =
      magazinePickerViewModel.selectedMagazineIds.collectAsState().value.contains(magazineItem.id)

    Row(
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
      modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .padding(12.dp)
        .clickable {
          // The row and the checkbox call the same toggle, so tapping anywhere on the row has the
          // same effect as tapping the box.
          if (!isPosting) {
            magazinePickerViewModel.updateMagazineSelection(magazineItem.id)
          }
        },
    ) {
      MagazineThumbnail(magazineItem.imageUrl, magazineItem.title)
      Column(Modifier
        .wrapContentHeight()
        .weight(1f)
        .padding(horizontal = 15.dp)) {
        Text(
          text = magazineItem.title.uppercase(),
          color = colorResource(R.color.text_primary),
          style = TextStyles.TitleStyles.smallTitle,
        )
        // Fills the updated string's placeholder with createdAt formatted as a time relative to
        // now, using the current context.
        Text(
          text = stringResource(
            R.string.magazine_updated,
            DateFormatter.formatRelativeTime(LocalContext.current, magazineItem.createdAt),
          ),
          color = colorResource(R.color.text_primary),
          style = TextStyles.SubtitleStyles.subtitle,
        )
        // A private magazine shows a small lock icon before its label; any other magazine shows
        // only the public label.
        if (magazineItem.isPrivate) {
          Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            Icon(
              imageVector = Icons.Filled.Lock,
              contentDescription = "",
              modifier = Modifier.size(10.dp),
              tint = colorResource(R.color.text_primary),
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
              text = stringResource(id = R.string.private_label),
              color = colorResource(R.color.text_primary),
              style = TextStyles.SubtitleStyles.subtitle,
            )
          }
        } else {
          Text(
            text = stringResource(id = R.string.public_label),
            color = colorResource(R.color.text_primary),
            style = TextStyles.SubtitleStyles.subtitle,
          )
        }
      }
      // Its checked state comes only from the selection flow; onCheckedChange ignores the boolean
      // it is given and toggles through the view model instead.
      Checkbox(
        checked = isSelected,
        onCheckedChange = {
          if (!isPosting) {
            magazinePickerViewModel.updateMagazineSelection(magazineItem.id)
          }
        },
        colors = FlipCheckboxDefaults.colorsInvisibleUnchecked,
      )
    }
  }

  @Composable
  private fun MagazineList() {
    // When a magazine is preselected, it appears in its own card above the other sections.
    val currentMagazine = magazinePickerViewModel.selectedMagazine.collectAsState().value
    val myMagazines = magazinePickerViewModel.filteredMyMagazines.collectAsState().value
    val otherContributorMagazines =
      magazinePickerViewModel.filteredContributorMagazines.collectAsState().value

    LazyColumn(modifier = Modifier.fillMaxSize(), state = rememberLazyListState()) {
      // When selectedMagazine is null, the "this magazine" header and card are skipped, and the
      // list starts at the My magazines header.
      currentMagazine?.let {
        item(key = "this_magazine") {
          MagazineHeader(headerText = stringResource(R.string.this_magazine).uppercase())
        }
        // Keyed by the magazine's id, unlike the fixed string keys of the other items.
        item(key = currentMagazine.id) {
          Card(
            modifier = Modifier
              .fillMaxWidth()
              .wrapContentHeight()
              .padding(12.dp),
            shape = RoundedCornerShape(12.dp),
            backgroundColor = colorResource(R.color.surface),
          ) {
            MagazineItem(magazineItem = currentMagazine)
          }
        }
      }
      // The My magazines header and card are always added, even with an empty list, because the
      // card also holds the new-magazine row.
      item(key = "my_mag_header") {
        MagazineHeader(
          headerText = stringResource(R.string.my_magazines).uppercase(),
        )
      }

      // Each section is a single lazy item that wraps a Card around a plain Column, so every row
      // of a section is composed together rather than one by one.
      item(key = "my_magazines_list") {
        Card(
          modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(12.dp),
          shape = RoundedCornerShape(12.dp),
          backgroundColor = colorResource(R.color.surface),
        ) {
          Column(modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()) {
            NewMagazineItem()
            if (myMagazines.isNotEmpty()) {
              myMagazines.forEach {
                MagazineItem(
                  magazineItem = it,
                )
              }
            }
          }
        }
      }

      // Unlike My magazines, the collaborations header and card are left out entirely when that
      // list is empty.
      if (otherContributorMagazines.isNotEmpty()) {
        item(key = "collaborations_header") {
          MagazineHeader(headerText = stringResource(R.string.collaborations).uppercase())
        }
        item(key = "collaborations_list") {
          Card(
            modifier = Modifier
              .fillMaxWidth()
              .wrapContentHeight()
              .padding(12.dp),
            shape = RoundedCornerShape(12.dp),
            backgroundColor = colorResource(R.color.surface),
          ) {
            Column(modifier = Modifier
              .fillMaxWidth()
              .wrapContentHeight()) {
              otherContributorMagazines.forEach {
                MagazineItem(magazineItem = it)
              }
            }
          }
        }
      }
    }
  }

  // Shows the cover image, or an empty bordered placeholder when there is none
  @Composable
  private fun MagazineThumbnail(magImageUrl: String?, magTitle: String?) {
    if (magImageUrl.isNullOrEmpty()) {
      Box(
        modifier = Modifier
          .width(56.dp)
          .height(69.dp)
          .border(
            BorderStroke(2.dp, colorResource(R.color.border)),
            RoundedCornerShape(thumbnailCornerRadius),
          )
          .background(colorResource(R.color.placeholder), RoundedCornerShape(thumbnailCornerRadius))
          .clip(RoundedCornerShape(thumbnailCornerRadius)),
        contentAlignment = Alignment.Center,
      ) {
      }
    } else {
      // Crop scales the cover to fill the 56 by 69 dp box and cuts off the overflow, and the
      // magazine title is used as its content description.
      AsyncImage(
        model = magImageUrl,
        contentDescription = magTitle,
        modifier = Modifier
          .width(56.dp)
          .height(69.dp)
          .clip(RoundedCornerShape(thumbnailCornerRadius)),
        alignment = Alignment.Center,
        contentScale = ContentScale.Crop,
      )
    }
  }

  @Composable
  private fun NewMagazineItem() {
    // The same posting guard as the magazine rows, so a create request can't start during a post.
    val isPosting = magazinePickerViewModel.isFlipping

    Row(
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
      modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .padding(12.dp)
        .clickable {
          if (!isPosting) {
            // Hands a callback to the shared view model; whatever value it later passes in goes to
            // updateMagazineLists, so the picker's own lists are refreshed inside this dialog.
            composeViewModel.onCreated {
              magazinePickerViewModel.updateMagazineLists(it)
            }
          }
        },
    ) {
      // Same size, border and background as the empty thumbnail placeholder, so this row lines up
      // with the magazine rows below it.
      Box(
        modifier = Modifier
          .width(56.dp)
          .height(69.dp)
          .border(
            BorderStroke(2.dp, colorResource(R.color.border)),
            RoundedCornerShape(thumbnailCornerRadius),
          )
          .background(colorResource(R.color.placeholder), RoundedCornerShape(thumbnailCornerRadius))
          .clip(RoundedCornerShape(thumbnailCornerRadius)),
        contentAlignment = Alignment.Center,
      ) {
        Text(
          text = stringResource(id = R.string.new_label).uppercase(),
          color = colorResource(R.color.accent),
          style = TextStyles.LabelStyles.caption,
        )
      }
      Column(Modifier
        .wrapContentHeight()
        .weight(1f)
        .padding(horizontal = 15.dp)) {
        Text(
          text = stringResource(id = R.string.new_magazine).uppercase(),
          color = colorResource(R.color.text_primary),
          style = TextStyles.TitleStyles.smallTitle,
        )
        Text(
          text = stringResource(id = R.string.new_magazine_subtitle),
          color = colorResource(R.color.text_primary),
          style = TextStyles.SubtitleStyles.subtitle,
        )
      }
    }
  }

  @Composable
  private fun TopBar() {
    val context = LocalContext.current
    // The top bar collects the same selection flow as the rows, so its title and check button
    // follow every toggle.
    val selectedIds = magazinePickerViewModel.selectedMagazineIds.collectAsState().value
    val isAnyMagazineSelected = selectedIds.isNotEmpty()
    val selectedCount = selectedIds.size
    val isPosting = magazinePickerViewModel.isFlipping

    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 0.dp, vertical = 12.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Closing is disabled while a post is in flight.
      FLIconButton(
        imageVector = Icons.Outlined.Close,
        onClick = { dismiss() },
        enabled = !isPosting,
        tint = colorResource(R.color.text_primary),
      )

      // With 0 or 1 magazines selected, the plain select prompt is shown; with 3 selected,
      // selected_count is formatted with 3.
      val topBarTitle = if (selectedCount > 1) {
        stringResource(R.string.selected_count, selectedCount)
      } else {
        stringResource(R.string.select_magazine)
      }

      Text(
        text = topBarTitle,
        modifier = Modifier
          .weight(1f)
          .padding(horizontal = 12.dp),
        color = colorResource(R.color.text_primary),
        fontSize = 22.sp,
      )

      // The action slot shows only when at least one magazine is selected. While posting, a
      // spinner replaces the check button.
      AnimatedVisibility(visible = isAnyMagazineSelected) {
        if (isPosting) {
          CircularProgressIndicator(modifier = Modifier.size(24.dp))
        } else {
          FLIconButton(
            imageVector = Icons.Default.Check,
            onClick = {
              val parentViewModel = composeViewModel
              magazinePickerViewModel.flipIntoMagazine { throwable, magazinesPosted ->
                if (throwable != null) {
                  // The failure path reads the connectivity service's active network. No network,
                  // or one that is not connected, gives the not-connected message; otherwise the
                  // generic post error is shown. The dialog is not dismissed on this path.
                  val cm =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                  val activeNetwork = cm.activeNetworkInfo
                  val msg = if (activeNetwork == null || !activeNetwork.isConnected) {
                    context.getString(R.string.error_not_connected)
                  } else {
                    context.getString(R.string.error_post)
                  }
                  Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                } else {
                  // Dismisses only while the fragment is still added; the parent is notified on
                  // success either way.
                  if (isAdded) {
                    dismiss()
                  }
                  // Uses the view model captured when the button was clicked, rather than reading
                  // the delegated property inside the callback. It reports the posted magazines,
                  // whether a caption was given, and how many magazines were selected.
                  parentViewModel.onPostCompleted(
                    magazinesPosted,
                    magazinePickerViewModel.caption.isNotEmpty(),
                    magazinePickerViewModel.selectedMagazines.size,
                  )
                }
              }
            },
            enabled = isAnyMagazineSelected,
            tint = colorResource(R.color.text_primary),
          )
        }
      }
    }
  }
}
