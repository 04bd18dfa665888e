package kn

import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Usage events about items and the ads among them. */
object AdUtil {
    /** Lets callers write `AdUtil.instance`. */
    val instance: AdUtil
        get() = this

    /** The kind of ad, as usage events name it. */
    fun getAdType(ad: Ad): String = ad.ad_type ?: "unknown"

    /** A usage event about [item] in [section]; ad items carry their ad's id. */
    fun createUsageEvent(
        category: UsageEvent.EventCategory, action: UsageEvent.EventAction, section: Section?, item: FeedItem?,
        filter: UsageEvent.Filter?
    ): UsageEvent = UsageEvent.create(action, category, filter).apply {
        section?.let { set(UsageEvent.CommonEventData.section_id, it.remoteId) }
        item?.type?.let { set(UsageEvent.CommonEventData.item_type, it) }
        item?.sourceURL?.let { set(UsageEvent.CommonEventData.url, it) }
        item?.flintAd?.ad_id?.let { set(UsageEvent.CommonEventData.ad_campaign, it) }
    }

    /** A roundup (a group of stories on one subject) was opened, at [position] in its list. */
    fun trackRoundupOpened(section: Section, item: FeedItem, position: Int) {
        createUsageEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, item, null)
            .set(UsageEvent.CommonEventData.display_style, "roundup")
            .set(UsageEvent.CommonEventData.page_num, position)
            .submit()
    }

    /** A story of a roundup's list was tapped, at [position] in the list. */
    fun trackRoundupItem(section: Section, item: FeedItem, position: Int) {
        createUsageEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, item, null)
            .set(UsageEvent.CommonEventData.display_style, "roundup_item")
            .set(UsageEvent.CommonEventData.page_num, position)
            .submit()
    }

    /**
     * The app was opened from its home-screen widget: counts the open, with the widget item's
     * section and item when the intent names them ("widget_section_id", "widget_item_id").
     */
    fun handleWidgetIntent(intent: android.content.Intent, section: Section?, item: FeedItem?, filter: UsageEvent.Filter?) {
        createUsageEvent(UsageEvent.EventCategory.general, UsageEvent.EventAction.open_flipboard, section, item, filter)
            .set(UsageEvent.CommonEventData.nav_from, "widget")
            .set(UsageEvent.CommonEventData.section_id, intent.getStringExtra("widget_section_id") ?: section?.remoteId)
            .set(UsageEvent.CommonEventData.target_id, intent.getStringExtra("widget_item_id"))
            .submit()
    }
}
