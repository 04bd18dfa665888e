package flipboard.gui.board

import android.app.Activity
import flipboard.gui.ActionDialog
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.StringResources

/** What a board's or magazine's tile menu does to it, and the menu of the user's own boards. */
object BoardItemActions {
    /**
     * The menu of the user's board [section], opened by [method] from [navFrom]: puts the board on
     * the home screen, or takes it off when it is there.
     */
    fun showMenu(activity: Activity, section: Section, method: UsageEvent.MethodEventData, navFrom: String) {
        val onHome = FlipboardManager.instance.user.favorites.any { it.remoteId == section.remoteId }
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section, navFrom)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.method, method)
            .submit()
        ActionDialog.create(activity, section.title)
            .setPrimaryActionRes(if (onHome) StringResources.remove_from_home else StringResources.add_to_home) {
                SectionPersonalizer.personalize(activity, section, navFrom, !onHome)
            }
            .setSecondaryActionRes(StringResources.not_now)
            .show()
    }

    /** Follows [section] (a board or magazine) and records it, with [method] and [navFrom]. */
    fun followBoard(activity: Activity, section: Section, method: UsageEvent.MethodEventData, navFrom: String) {
        FlipboardManager.instance.user.followSection(section, true, true, navFrom, null, null, null, null)
        UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section, navFrom)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.method, method)
            .submit()
    }
}
