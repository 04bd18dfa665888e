package app.cache

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem

/**
 * A no-argument function object that shows the message in the activity's alert bar and then marks
 * the item as shared.
 */
internal class ShareAlertAction(private val activity: FlipboardActivity,
                                private val message: String,
                                private val item: FeedItem) : () -> Unit {

    override fun invoke() {
        activity.alertBar.show(message)
        item.setShared()
    }
}
