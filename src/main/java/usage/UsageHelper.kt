package usage

import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Builds the usage events that user actions on items share. */
object UsageHelper {
    /** An event of [action] on [item] in [section]; [service] is the service it went to. */
    @JvmStatic
    fun createItemEvent(category: UsageEvent.EventCategory, action: UsageEvent.EventAction, section: Section?, item: FeedItem, service: String?): UsageEvent =
        UsageEvent.create(action, category)
            .set(UsageEvent.CommonEventData.section_id, section?.remoteId)
            .set(UsageEvent.CommonEventData.item_id, item.id)
            .set(UsageEvent.CommonEventData.item_type, item.type)
            .set(UsageEvent.CommonEventData.service, service)

    /** A tap on the flip button, in a section of [feedType]. */
    @JvmStatic
    fun createFlipTapEvent(feedType: String?, navFrom: String): UsageEvent =
        UsageEvent.create(UsageEvent.EventAction.tap_flip, UsageEvent.EventCategory.item)
            .set(UsageEvent.CommonEventData.type, feedType)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
}
