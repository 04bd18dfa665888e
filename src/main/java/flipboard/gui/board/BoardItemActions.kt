package flipboard.gui.board

import android.app.Activity
import android.widget.Toast
import app.cache.SocialHelper
import flipboard.gui.ActionDialog
import flipboard.gui.section.SectionLauncher
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.R
import res.StringResources

/** What the menus of boards, magazines and their items and covers do. */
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

    /**
     * Stops the franchise [item] (titled [title]) and the rest of its source [sourceLink] from
     * showing: mutes the source, takes the item out of [section] and tells the user.
     */
    fun optOutSource(activity: Activity, section: Section, item: FeedItem, sourceLink: FeedSectionLink, title: String) {
        SocialHelper.muteAuthor(sourceLink.username, sourceLink.remoteid, title, sourceLink.service ?: "flipboard")
        SocialHelper.hideItem(item, section, UsageEvent.MethodEventData.overflow_menu, "opt_out")
        Toast.makeText(activity, R.string.franchise_removed, Toast.LENGTH_SHORT).show()
    }

    /** Opens the cover section [section], reached by [method] from [navFrom]. */
    fun openSectionCover(activity: Activity, section: Section, method: UsageEvent.MethodEventData, navFrom: String) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section, navFrom)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.method, method)
            .submit()
        SectionLauncher.fromSection(section).startSection(activity, navFrom)
    }
}
