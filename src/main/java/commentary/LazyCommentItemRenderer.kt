package commentary

import androidx.compose.ui.platform.z_2
import app.commentary.Commentary2
import bs.l0_2
import k0.j_2

class LazyCommentItemRenderer(
    private val comments: List<Commentary2>,
    private val selectedId: String,
    private val isSelected: (Commentary2) -> Boolean,
    private val getReplies: (Any?, Boolean, Commentary2) -> List<Commentary2>,
    private val listState: k4.e_2,
    private val scope: l0_2,
    private val onReply: (Commentary2, String) -> Unit,
    private val onToggle: (Commentary2) -> Unit,
    private val onDelete: (Commentary2) -> Unit,
    private val onReport: (Commentary2) -> Unit,
    private val callbackSeedA: Int,
    private val callbackSeedB: Int
) : (y.h_2, Int, j_2, Int) -> Unit {
    override fun invoke(
        lazyItemScope: y.h_2,
        index: Int,
        composer: j_2,
        changed: Int
    ) {
        var flags = changed
        // When changed leaves the scope bits 0x0e unset, the composer is asked, and 0x04 or 0x02
        // is recorded.
        if ((changed and 0x0e) == 0) {
            flags = flags or if (composer.O(lazyItemScope)) 0x04 else 0x02
        }
        // Likewise for index in bits 0x70, recording 0x20 or 0x10.
        if ((changed and 0x70) == 0) {
            flags = flags or if (composer.d(index)) 0x20 else 0x10
        }
        // Skip the item when its inputs are unchanged and the composer allows skipping.
        if ((flags and 0x2db) == 0x92 && composer.j()) {
            composer.H()
        } else {
            // An index outside comments throws IndexOutOfBoundsException.
            val comment = comments[index]
            // A comment with a null id never shows replies, since selectedId is non-null.
            CommentaryItem(
                comment = comment,
                canToggle = isSelected(comment),
                showReplies = selectedId == comment.id,
                getReplies = getReplies(composer.n(z_2.g()), false, comment),
                listState = listState,
                scope = scope,
                onReply = onReply,
                onToggle = onToggle,
                onDelete = onDelete,
                onReport = onReport,
                composer = composer,
                changed = (callbackSeedA and 0x380000) or (callbackSeedA shr 0x03 and 0x1c00000) or (callbackSeedA shr 0x03 and 0xe000000) or (callbackSeedB shl 0x1b and 0x70000000.toInt()) or 0x49008
            )
        }
    }
}
