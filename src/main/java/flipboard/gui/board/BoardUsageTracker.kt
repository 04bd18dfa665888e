package flipboard.gui.board

import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Usage events about magazines and boards: edited, contributors invited. */
object BoardUsageTracker {
    /** The magazine of [section] was edited ([type] says what changed), with success 1 or 0. */
    fun trackMagazineEdit(
        section: Section,
        type: UsageEvent.EventDataType,
        method: UsageEvent.MethodEventData?,
        navFrom: String,
        success: Int
    ) {
        UsageEvent.create(UsageEvent.EventAction.edit, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.method, method)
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
