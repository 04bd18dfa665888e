package flipboard.gui.section

import android.view.View
import app.cache.SocialHelper
import flipboard.activities.FlipboardActivity
import flipboard.gui.OverflowMenu
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.R

/** The overflow ("more") menu of a feed item: share, flip, send, view the original, hide, mute and flag it. */
object ItemActionsMenu {
    private const val NAV_FROM = "item_overflow_menu"

    /**
     * Opens the menu of [item] of [section] at [anchor]. Flipping shows [itemView]'s preview over
     * [contentView] in the colour resource [accentColorRes] (0: the default); [canDirectMessage] offers sending the item by
     * email, [itemViewIsInFeed] hiding it from the feed (a flag then hides it too),
     * [showFeedbackOption] flagging it and [showMuteOption] muting its author. [isExternal] marks
     * shares of an item from outside the feed (a sponsored storyboard); [filter] goes with the
     * usage events.
     */
    fun buildOverflowMenu(
        activity: FlipboardActivity, anchor: View, item: FeedItem, section: Section,
        itemView: View? = null, contentView: View? = null, accentColorRes: Int = 0,
        canDirectMessage: Boolean = true, itemViewIsInFeed: Boolean = true, showFeedbackOption: Boolean = true,
        showMuteOption: Boolean = false, isExternal: Boolean = false, filter: UsageEvent.Filter? = null
    ) {
        val menu = OverflowMenu(activity, anchor)
        menu.addItem(R.string.share) {
            SocialHelper.shareItem(activity, item, section, NAV_FROM, filter, isExternal = isExternal)
        }
        if (item.canShareLink) {
            menu.addItem(R.string.item_menu_flip) {
                SocialHelper.startSocialShare(activity, itemView, section, item, NAV_FROM, null, contentView, accentColorRes, isExternal, true, filter)
            }
        }
        if (canDirectMessage && item.sourceURL != null) {
            menu.addItem(R.string.item_menu_send) {
                SocialHelper.sendEmailShare(activity, item.title, item.sourceURL, null)
            }
        }
        if (item.sourceURL != null) {
            menu.addItem(R.string.item_menu_view_original) { SocialHelper.openSourceUrl(activity, item) }
        }
        if (item.isVideo) menu.addItem(R.string.tv_feed_title) { flipboard.activities.FlipboardTvActivity.launch(activity) }
        if (itemViewIsInFeed) {
            menu.addItem(R.string.item_menu_hide) {
                SocialHelper.hideItem(item, section, UsageEvent.MethodEventData.overflow_menu, NAV_FROM)
            }
        }
        val author = item.authorDisplayName
        if (showMuteOption && author != null) {
            menu.addTextItem(activity.getString(R.string.item_menu_mute_format, author)) {
                SocialHelper.muteAuthor(item.authorUsername, item.authorSectionLink?.remoteid, author, item.service ?: "flipboard")
            }
        }
        if (showFeedbackOption) {
            menu.addItem(R.string.flag_button) {
                SocialHelper.ReportHelper.showFlagItemDialog(activity, section, item, NAV_FROM, itemViewIsInFeed, null, null)
            }
        }
        menu.show()
    }
}
