package app.cache

import flipboard.model.FeedItem
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section

/** Changes to the items of a section's feed that the server keeps for the user. */
object SectionFeedHelper {
    /** Hides [item] from [section] for the user. */
    fun hideItem(section: Section, item: FeedItem, callback: FlapClient.FlipboardCallback<Map<String, Any>>) {
        FlipboardManager.instance.user.hideItem(item)
        FlipboardManager.instance.flapClient.hideItem(section, item, true, callback)
    }

    /** Shows a hidden [item] in [section] again. */
    fun unhideItem(section: Section, item: FeedItem, callback: FlapClient.FlipboardCallback<Map<String, Any>>) {
        FlipboardManager.instance.user.hiddenItems.remove(item)
        FlipboardManager.instance.flapClient.hideItem(section, item, false, callback)
    }
}
