package metrics

import flipboard.model.Ad
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Usage events about a section's feed: where its ads went, and events tied to the section. */
object EventMetrics {
    /** A usage event of [section], with its id set. */
    fun create(category: UsageEvent.EventCategory, action: UsageEvent.EventAction, section: Section): UsageEvent =
        UsageEvent.create(action, category).set(UsageEvent.CommonEventData.section_id, section.remoteId)

    /** Records where an ad was seen: its page, its place among the ads and how far it drifted from where it was due. */
    fun trackAdPlacement(section: Section, pageIndex: Int, adIndex: Int, drift: Int, ad: Ad) {
        create(UsageEvent.EventCategory.section, UsageEvent.EventAction.viewed, section)
            .set(UsageEvent.CommonEventData.page_num, pageIndex)
            .set(UsageEvent.CommonEventData.number_items, adIndex)
            .set(UsageEvent.CommonEventData.view_count, drift)
            .set(UsageEvent.CommonEventData.target_id, ad.ad_id)
            .submit()
    }
}
