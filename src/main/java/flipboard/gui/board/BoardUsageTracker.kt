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

    /** A tap on "invite contributor" of the magazine [remoteId]; [contributorId] is the invited user, if known. */
    @JvmStatic
    fun trackInviteContributorTap(action: UsageEvent.EventAction, remoteId: String, contributorId: String?, inviteLink: String, navFrom: String) {
        UsageEvent.create(action, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.section_id, remoteId)
            .set(UsageEvent.CommonEventData.target_id, contributorId)
            .set(UsageEvent.CommonEventData.url, inviteLink)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }
}
