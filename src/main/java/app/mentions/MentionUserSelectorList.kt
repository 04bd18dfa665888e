/*
 * Compose UI for picking one user from a list of mention matches. MentionsSelectorList lays out
 * one MentionItem per mention in a lazy column, reversed by default so the first mention is drawn
 * at the bottom. Each row shows a circular avatar, the display name in bold and the username with
 * an @ prefix. A tap anywhere on a row passes that mention to onMentionSelected.
 */
package app.mentions

import android.graphics.drawable.Drawable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import util2.AvatarPalette
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import model.Mention

@Composable
fun MentionsSelectorList(
    modifier: Modifier,
    mentions: List<Mention>,
    onMentionSelected: (Mention) -> Unit,
    reverseLayout: Boolean = true
) {
    // The list state is remembered here, so scroll position survives recomposition but callers
    // can't read or drive it.
    LazyColumn(
        modifier = modifier,
        state = rememberLazyListState(),
        reverseLayout = reverseLayout,
        content = {
            items(mentions) { mention ->
                MentionItem(
                    modifier = Modifier,
                    mention = mention,
                    onMentionSelected = onMentionSelected
                )
            }
        }
    )
}

/**
 * textColor defaults to a color resource read during composition; MentionsSelectorList never
 * passes one, so every row there uses the default.
 */
@Composable
fun MentionItem(
    modifier: Modifier,
    mention: Mention,
    onMentionSelected: (Mention) -> Unit,
    textColor: Color = colorResource(R.color.button_background_grey)
) {
    // The clickable modifier sits on the outer box so the whole row, avatar and both texts, is the
    // tap target.
    Box(
        modifier = modifier.clickable { onMentionSelected(mention) }
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
        ) {
            val avatarSize = 32.dp
            // The generated avatar needs a pixel size: at a density of 2.0, 32dp becomes 64px, and
            // a fractional result is truncated by toInt.
            val avatarSizePx = LocalDensity.current.run { avatarSize.toPx().toInt() }
            // Padding comes before size, so the 16dp padding surrounds the 32dp image and the
            // avatar slot takes 64dp per side, while the circle clip applies to the inner 32dp.
            val avatarModifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(16.dp)
                .size(avatarSize)
            // Generated avatar, or the default one when none could be made
            val avatar: Any = AvatarPalette.avatarFactory(mention.displayName, avatarSizePx) as Drawable?
                ?: R.drawable.avatar_no_id
            // With no avatarUrl, the generated avatar or default drawable is shown directly.
            // Otherwise it is the placeholder while the URL loads. That is why avatar is typed
            // Any.
            AsyncImage(
                model = mention.avatarUrl ?: avatar,
                contentDescription = null,
                modifier = avatarModifier.clip(CircleShape),
                placeholder = rememberAsyncImagePainter(avatar),
                contentScale = ContentScale.Crop
            )
            // weight(1f) gives the text column all the width left after the avatar slot.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically)
            ) {
                Text(
                    text = mention.displayName,
                    modifier = Modifier,
                    color = textColor,
                    fontWeight = FontWeight.Bold
                )
                // The @ prefix is added only for display; onMentionSelected still gets the
                // mention's username as stored.
                Text(
                    text = "@" + mention.username,
                    modifier = Modifier,
                    color = textColor,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}
