/*
 * Refreshes the given attribution tablet whenever a feed item's commentary changes, always posting
 * the refresh to the UI thread.
 */
package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.service.FlipboardManager

internal class CommentaryChangeObserver(private val tablet: AttributionTablet) : FeedItem.CommentaryChangedObserver {
    override fun onCommentaryChanged(item: FeedItem) {
        FlipboardManager.instance.runOnUiThread { AttributionTablet.refresh(tablet) }
    }
}
