package flipboard.service

import flipboard.model.FeedPage
import flipboard.toolbox.usage.UsageEvent

/** Reports each page of a section's feed that arrived, with how many items it had. */
object SectionLoadTracker {
    fun onItemsLoaded(remoteId: String, sectionId: String, response: FeedPage, inHomeCarousel: Boolean) {
        UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, sectionId)
            .set(UsageEvent.CommonEventData.number_items, response.items?.size ?: 0)
            .set(UsageEvent.CommonEventData.nav_from, if (inHomeCarousel) "home_carousel" else "section")
            .submit()
    }
}
