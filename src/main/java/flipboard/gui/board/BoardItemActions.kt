package flipboard.gui.board

import android.app.Activity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** What a board's or magazine's tile menu does to it. */
object BoardItemActions {
    /** Follows [section] (a board or magazine) and records it, with [method] and [navFrom]. */
    fun followBoard(activity: Activity, section: Section, method: UsageEvent.MethodEventData, navFrom: String) {
        FlipboardManager.instance.user.followSection(section, true, true, navFrom, null, null, null, null)
        UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section, navFrom)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.method, method)
            .submit()
    }
}
