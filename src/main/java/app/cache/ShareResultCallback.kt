package app.cache

import flipboard.activities.FlipboardActivity
import flipboard.gui.ShareMessages
import flipboard.gui.Toaster
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.service.FlapClient.FlipboardCallback
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import usage.UsageHelper

/**
 * Handles the outcome of a share request. A failure is logged and shown as a toast built from the
 * config service. A success submits a share usage event, which is categorised as section or item,
 * and then queues a ShareAlertAction. That action shows the past-tense title and marks the item
 * shared.
 */
internal class ShareResultCallback(private val item: FeedItem,
                                   private val section: Section,
                                   private val configService: ConfigService,
                                   private val navFrom: String,
                                   private val activity: FlipboardActivity) :
        FlipboardCallback<Map<String, Any>> {

    override fun onError(message: String) {
        SocialHelper.log.w("failed to share ${item.id}: $message")
        Toaster.show(activity, ShareMessages.failureMessage(activity, configService))
    }

    override fun onSuccess(result: Map<String, Any>) {
        SocialHelper.log.i("successfully shared ${item.id}")
        val event = UsageHelper.createItemEvent(if (item.isSection) UsageEvent.EventCategory.section else UsageEvent.EventCategory.item,
                UsageEvent.EventAction.share,
                section,
                item,
                null)
        // For section items the section's remote id is stored under the method field, and it may
        // be null if the item has no section.
        if (item.isSection) {
            event.set(UsageEvent.CommonEventData.method, item.section?.remoteid)
        }
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        event.submit(true)
        val title = configService.pastTenseShareAlertTitle()
        // When the config returns no past-tense title, no alert is queued, and this path never
        // marks the item as shared.
        title?.let {
            FlipboardManager.instance.enqueueAction(ShareAlertAction(activity,
                    title, item))
        }
    }
}
