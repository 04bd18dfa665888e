package analytics

import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Builds usage events about feed items, with where they were seen. */
object AdUtil {
    /**
     * An event of [action] in [category] about [item] in [section]: the section id, the item's
     * address and type, and the page when known ([pageIndex] below 0 means unknown). The item's
     * [service] adds nothing to the event.
     */
    fun createUsageEvent(
        category: UsageEvent.EventCategory,
        action: UsageEvent.EventAction,
        section: Section?,
        item: FeedItem?,
        service: String?,
        pageIndex: Int = -1
    ): UsageEvent {
        val event = UsageEvent.create(action, category)
        event.set(UsageEvent.CommonEventData.section_id, section?.remoteId)
        event.set(UsageEvent.CommonEventData.url, item?.sourceURL)
        event.set(UsageEvent.CommonEventData.item_type, item?.type)
        if (pageIndex >= 0) event.set(UsageEvent.CommonEventData.page_num, pageIndex)
        return event
    }
}
