package flipboard.gui.board

import android.app.Activity
import android.widget.Toast
import app.cache.SocialHelper
import flipboard.gui.section.SectionLauncher
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.R

/** The actions on the items and covers of boards and other sections. */
object BoardItemActions {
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
