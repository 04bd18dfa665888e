/*
 * Draws one dropdown menu row as a composable function value: the overflow option's title is
 * passed to t1_2.c with the default menu-item text style.
 */
package commentary

import app.typography.TextStyles
import f0.t1_2
import androidx.compose.runtime.Composer
import androidx.compose.foundation.layout.RowScope

private class DropdownMenuItemContent(
    private val option: OverflowMenuOption
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(
        dropdownMenuItem: RowScope,
        composer: Composer,
        changed: Int
    ) {
        // When the changed flags match this pattern and the composer allows skipping, the earlier
        // output is kept and the title is not drawn again.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Start and end each have their own trace check, so events are only recorded while
            // tracing is on.
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(-1473011787, changed, -1, "com.flipboard.commentary.MoreActionsOverflowButton.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CommentItemViews.kt:482)")
            }
            t1_2.c(
                text = option.title,
                null,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                null,
                TextStyles.Defaults.menuItemStyle(),
                composer,
                0,
                0,
                0x7ffe
            )
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        }
    }
}
