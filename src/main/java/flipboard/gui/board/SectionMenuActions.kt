package flipboard.gui.board

import android.app.Activity
import flipboard.gui.ActionDialog
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.StringResources

/** The actions a section offers from its menus: follow or unfollow it, and put it on the home screen. */
object SectionMenuActions {
    /**
     * The section's menu as a sheet: follow (or unfollow) it, and, when it can go there, add it
     * to the home screen. [methodEventData] and [navFrom] say how the menu was reached.
     */
    fun show(activity: Activity, section: Section, methodEventData: UsageEvent.MethodEventData, navFrom: String) {
        val user = FlipboardManager.instance.user
        val following = section.isFollowedBy(user)
        val sheet = ActionDialog.create(activity, section.title)
            .setPrimaryActionRes(if (following) StringResources.unfollow else StringResources.follow) {
                if (following) user.unfollowSection(section, true, navFrom, null, null)
                else user.followSection(section, true, true, navFrom, null, null, null, null)
            }
        if (section.isPersonalizable()) {
            sheet.setSecondaryActionRes(StringResources.add_to_home) {
                SectionPersonalizer.personalize(activity, section, navFrom, true)
            }
        }
        trackOpen(section, methodEventData, navFrom)
        sheet.show()
    }

    /** The personalize sheet with its usual texts; [onResult] hears whether the user added the section. */
    fun openPersonalize(activity: Activity, section: Section, methodEventData: UsageEvent.MethodEventData, navFrom: String, onResult: (Boolean) -> Unit) {
        showPersonalizeSheet(activity, section, methodEventData, navFrom, StringResources.personalize_default_text, StringResources.personalize_selected_text, onResult)
    }

    /**
     * Offers to put [section] on the home screen: the sheet says [defaultTextResId], and its
     * button, [selectedTextResId], answers yes; "not now" answers nothing. [referringSection] names
     * where the offer comes from.
     */
    fun showPersonalizeSheet(
        activity: Activity, section: Section, methodEventData: UsageEvent.MethodEventData, referringSection: String,
        defaultTextResId: Int, selectedTextResId: Int, onConfirm: (Boolean) -> Unit
    ) {
        trackOpen(section, methodEventData, referringSection)
        ActionDialog.create(activity, section.title, activity.getString(defaultTextResId))
            .setPrimaryActionRes(selectedTextResId) { onConfirm(true) }
            .setSecondaryActionRes(StringResources.not_now)
            .show()
    }

    private fun trackOpen(section: Section, methodEventData: UsageEvent.MethodEventData, navFrom: String) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section, navFrom)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.method, methodEventData)
            .submit()
    }

    /** "Edit topic" of a board: opens the board's screen (the app has no topic editor of its own) and records it ([methodEventData], [navFrom]). */
    fun editTopic(activity: Activity, section: Section, methodEventData: UsageEvent.MethodEventData, navFrom: String) {
        trackOpen(section, methodEventData, navFrom)
        flipboard.gui.section.SectionLauncher.fromSection(section).startSectionFromNav(activity, navFrom)
    }
}
