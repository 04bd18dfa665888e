/*
 * Handles the confirm button of a comment dialog by reporting the comment through SocialHelper and
 * then notifying the supplied flag listener; cancelling does nothing.
 */
package app.cache

import android.view.View
import androidx.fragment.app.DialogFragment
import app.dialog.DialogCallback
import flipboard.model.Commentary
import flipboard.model.FeedItem
import flipboard.service.Section

internal class CommentaryDeleteCallback(private val commentary: Commentary,
                                        private val section: Section,
                                        private val item: FeedItem,
                                        private val view: View,
                                        private val callback: SocialHelper.FlagCommentListener) : DialogCallback() {

    override fun onPositive(dialog: DialogFragment) {
        SocialHelper.reportComment(commentary, section, item, view)
        // The listener runs only after the report call returns, so its handler can rely on the
        // report having been sent.
        callback.onCommentFlagged()
    }
}
