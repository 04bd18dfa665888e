package flipboard.gui.board

import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Usage events of magazines and boards: what the user changed and how it went. */
object BoardUsageTracker {
    /**
     * A change of the section's cover: [type] says which change, [method] where it was started,
     * and [success] is 1 when the server took it, else 0.
     */
    @JvmStatic
    fun trackCoverChange(section: Section, type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData, navFrom: String, success: Int) {
        UsageEvent.create(UsageEvent.EventAction.edit, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.method, method)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.success, success)
            .submit()
    }
}
