package app.cache

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.FlapClient.FlipboardCallback
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User2
import res.StringResources

/**
 * This is a simple callback used when we've attempted to remove a tile from
 * the magazine. This callback handles the response on what the result was.
 */
internal class RemoveFromMagazineCallback(private val section: Section, private val item: FeedItem, private val activity: FlipboardActivity) : FlipboardCallback<Map<String, Any>> {
    override fun onSuccess(result: Map<String, Any>) {
        MagazineLog.log.d("item succesfully removed from magazine: $result")
        // Set before the removal event is posted, so handlers of that event already see the item
        // as removed.
        section.isItemRemoved = true
        FlipboardManager.instance.post {
            FlipboardManager.instance.user.itemEvents.post(User2.ItemRemovedEvent(item, StringResources.item_removed_from_magazine))
        }
        FlipboardManager.instance.user.setNeedsRefresh(false)
    }

    override fun onError(message: String) {
        // Failure only logs and shows an alert; the section flag and the user's refresh state are
        // left unchanged.
        MagazineLog.log.d("failure removing item from magazine: $message")
        SocialHelper.flipboardManager.post {
            activity.alertBar.showMessage(0, activity.resources.getString(StringResources.remove_item_from_magazine_failed))
        }
    }
}
