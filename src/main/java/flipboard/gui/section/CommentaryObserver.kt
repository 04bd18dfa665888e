package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.service.FlipboardManager

/** Keeps an item action bar's buttons (the like button's state) in step with the liked item's changes. */
internal class CommentaryObserver(private val bar: ItemActionBar) : FeedItem.CommentaryChangedObserver {
    override fun onCommentaryChanged(item: FeedItem) {
        FlipboardManager.instance.postOnMainThread { bar.updateButtons() }
    }
}
