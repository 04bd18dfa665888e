package commentary

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import app.commentary.Commentary
import app.commentary.FeedSectionLink2
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.Composer

/**
 * The compiled item lambda of the comment list ([CommentaryThreadList]): row [index] of
 * [comments] as a [CommentaryItem], with the captured arguments of the list.
 */
class LazyCommentItemRenderer(
    private val comments: List<Commentary>,
    private val selectedId: String,
    private val isSelected: (Commentary) -> Boolean,
    private val getReplies: (Context, Boolean, Commentary) -> List<OverflowMenuOption>,
    private val listState: coil.ImageLoader,
    private val scope: CoroutineScope,
    private val onReply: (String, Int) -> Drawable?,
    private val onToggle: (Commentary) -> Unit,
    private val onDelete: (Commentary) -> Unit,
    private val onReport: (FeedSectionLink2) -> Unit,
    private val callbackSeedA: Int,
    private val callbackSeedB: Int
) : (androidx.compose.foundation.lazy.LazyItemScope, Int, Composer, Int) -> Unit {
    @OptIn(androidx.compose.runtime.InternalComposeApi::class)
    override fun invoke(
        lazyItemScope: androidx.compose.foundation.lazy.LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var flags = changed
        // When changed leaves the scope bits 0x0e unset, the composer is asked, and 0x04 or 0x02
        // is recorded.
        if ((changed and 0x0e) == 0) {
            flags = flags or if (composer.changed(lazyItemScope)) 0x04 else 0x02
        }
        // Likewise for index in bits 0x70, recording 0x20 or 0x10.
        if ((changed and 0x70) == 0) {
            flags = flags or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skip the item when its inputs are unchanged and the composer allows skipping.
        if ((flags and 0x2db) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // An index outside comments throws IndexOutOfBoundsException.
            val comment = comments[index]
            // A comment with a null id never shows replies, since selectedId is non-null.
            val overflowOptions = getReplies(composer.consume(LocalContext), false, comment)
            val row: @Composable () -> Unit = {
                CommentaryItem(
                    commentary = comment,
                    isOwnComment = isSelected(comment),
                    replyEnabled = selectedId == comment.id,
                    overflowOptions = overflowOptions,
                    imageLoader = listState,
                    coroutineScope = scope,
                    defaultAvatar = onReply,
                    onDeleteSelected = onToggle,
                    onReplySelected = onDelete,
                    onLinkSelected = onReport
                )
            }
            // A composable lambda compiles to a function of (composer, changed). The changed
            // value built from the seeds never has the "unchanged" low bits, so the row runs.
            @Suppress("UNCHECKED_CAST")
            (row as (Composer, Int) -> Unit).invoke(
                composer,
                (callbackSeedA and 0x380000) or (callbackSeedA shr 0x03 and 0x1c00000) or (callbackSeedA shr 0x03 and 0xe000000) or (callbackSeedB shl 0x1b and 0x70000000.toInt()) or 0x49008
            )
        }
    }
}
