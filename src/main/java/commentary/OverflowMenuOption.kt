package commentary

import app.commentary.Commentary

/**
 * One entry of a comment's overflow menu: its [title] and what choosing it does with the comment
 * (null for the header's caption).
 */
class OverflowMenuOption(
    val title: String,
    val onAction: suspend (Commentary?) -> Unit
) {
    /** The same action under the name the comment views use. */
    val action: suspend (Commentary?) -> Unit get() = onAction
}
