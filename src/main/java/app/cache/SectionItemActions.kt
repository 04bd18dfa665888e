/*
 * Turns user actions on a section's items, metrics and menus into calls to the app's launchers,
 * menus, playback and social helpers. These calls pass the held activity and section and, for many
 * of them, the sponsored-storyboard flag of navFromItem and the usageFilter. Opening an item or
 * sharing the section also records into the optional view-state model, which keeps an item count
 * per section and a per-section flag. Host-supplied callbacks run when a subsection is selected or
 * the mute screen returns.
 */
package app.cache

import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import flipboard.activities.FlipboardActivity
import flipboard.activities.MuteActivity
import flipboard.gui.OverflowMenu
import flipboard.gui.board.BoardItemActions
import flipboard.gui.board.BoardNavigator
import flipboard.gui.board.BoardUsageTracker
import flipboard.gui.board.SectionMenuActions
import flipboard.gui.section.ItemActionsMenu
import flipboard.gui.section.ItemOpener
import flipboard.gui.section.SectionLauncher
import flipboard.gui.section.SimilarArticleHandler
import flipboard.io.SectionRefresher
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.model.FranchiseItem
import flipboard.model.SectionLinkItem
import flipboard.model.ValidItem
import flipboard.model.ValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityLauncher
import rx.DefaultSubscriber
import nm.FollowSheetView
import ql.Color2
import ql.StringResources

class SectionItemActions(
    private val activity: FlipboardActivity,
    private val parentSection: Section?,
    private val section: Section,
    private val onUserSelectedSubsection: ((ValidSectionLink) -> Unit)? = null,
    private val model: SectionViewState?,
    private val navFromItem: FeedItem?,
    private val contentView: View,
    private val notifyMutedSourcesChanged: (() -> Unit)?,
    private val navContext: String,
    val similarArticleHandler: SimilarArticleHandler?,
) {
    /**
     * Filter forwarded to the opener, menu, playback, share and subsection calls below.
     */
    private var usageFilter: UsageEvent.Filter? = null

    fun openItem(item: ValidItem<FeedItem>, itemView: View, navFrom: String) {
        // Increments the count only when the model exists and already holds an entry for this
        // section, and a missing entry is not created.
        model?.itemCounts()?.get(section)?.count++
        if (item !is SectionLinkItem<*>) {
            // Section links leave the section flag untouched, while every other item kind sets it.
            model?.sectionFlags()?.put(section, true)
        }
        // The sponsored argument is true only when navFromItem is non-null and is a sponsored
        // storyboard.
        ItemOpener.openItem(
            item,
            section,
            0,
            null,
            activity,
            false,
            itemView,
            navFrom,
            false,
            navFromItem?.isSponsoredStoryboard() == true,
            usageFilter
        )
        // After opening, asks the handler, if present, to insert articles similar to the opened
        // one.
        similarArticleHandler?.insertSimilarArticles(item.legacyItem)
    }

    /**
     * Dispatches on a metric key, and unknown keys do nothing. Package and video lists open as
     * section ids built from remoteId with encoded slashes, so remoteId 42 gives
     * flipboard/list%2Fvideos%2F42. A null remoteId skips those launches.
     */
    fun handleMetricClick(metricType: String) {
        when (metricType) {
            "packageCount" -> {
                section.remoteId?.let { packageId ->
                    val list = "flipboard/list%2Fpackage%2F$packageId"
                    SectionLauncher.fromSectionIdWithUsage(list).startSection(activity, "profile")
                }
            }
            "magazineCount" -> {
                ActivityLauncher.showMagazines(activity, section, "profile")
            }
            "videos" -> {
                section.remoteId?.let { videoId ->
                    val list = "flipboard/list%2Fvideos%2F$videoId"
                    SectionLauncher.fromSectionIdWithUsage(list).startSection(activity, "profile")

                }
            }
            "follower" -> {
                val bottomSheet = BottomSheetDialog(activity)
                // Precondition: remoteId must be non-null here, because the !! operator throws
                // NullPointerException otherwise.
                bottomSheet.setContentView(FollowSheetView(activity, section.remoteId!!, section.userId).createView())
                bottomSheet.show()
            }
            "favorite" -> ActivityLauncher.showFavorites(activity, section.remoteId, "profile")
        }
    }

    fun optOutSource(groupItem: FranchiseItem<FeedItem>) {
        val title = groupItem.getTitle()
        val itemWithGroup = groupItem.legacyItem
        val optOutSectionLink = itemWithGroup.optOutSectionLink
        // Proceeds only when the group has both a title and an opt-out section link, otherwise the
        // call does nothing.
        if (title != null &&optOutSectionLink != null) {
            BoardItemActions.optOutSource(activity, section, itemWithGroup, optOutSectionLink, title)
        }
    }

    /**
     * Anchors the item's overflow menu at overflowButton, using the accent color and the caller's
     * feed, direct-message and feedback flags.
     */
    fun showOverflowMenu(item: FeedItem, overflowButton: View, itemView: View, itemViewIsInFeed: Boolean, canDirectMessage: Boolean, showFeedbackOption: Boolean) {
        ItemActionsMenu.buildOverflowMenu(
            activity,
            overflowButton,
            item,
            section,
            itemView,
            contentView,
            Color2.accent,
            canDirectMessage,
            itemViewIsInFeed,
            showFeedbackOption,
            true,
            navFromItem?.isSponsoredStoryboard() == true,
            usageFilter
        );
    }

    fun toggleAudio(audioItem: AudioItem<FeedItem>) {
        val controller = FlipboardManager.instance.playbackController
        // Acts as a toggle: it pauses if this item is the one playing, otherwise it starts the
        // item in this section's context.
        if (controller.isPlayingItem(audioItem)) {
            controller.pause()
        } else {
            controller.playFromSection(audioItem, section, usageFilter)
        }
    }

    fun showSectionMenu(anchorView: View, navFrom: String) {
        // Menus target the parent section when one was given, so a subsection shows its parent's
        // menu.
        val menuSection = parentSection ?: section
        // Dynamic feeds get only a Refresh entry, and the refresh is subscribed with a default
        // subscriber whose result is not otherwise used.
        if (menuSection.meta.dynamicFeed) {
            val menu = OverflowMenu(activity, anchorView)
            menu.addItem(StringResources.refresh) {
                SectionRefresher.refresh(menuSection, navFrom).subscribe(DefaultSubscriber())
            }
            menu.show()
        } else {
            // The checks run in order: magazine before cover, then board, folder or special, and a
            // section matching none gets no menu. Magazines also record an overflow-open usage
            // event, with a null magazine when the section has no magazineTarget.
            if (menuSection.isMagazine()) {
                val user = FlipboardManager.instance.user
                val magazine = menuSection.meta.magazineTarget?.let { user.findMagazine(it) }
                BoardUsageTracker.trackOverflowOpen(
                    activity,
                    menuSection,
                    magazine,
                    UsageEvent.MethodEventData.overflow_menu,
                    navFrom
                )
                SectionMenuActions.show(
                    activity,
                    menuSection,
                    UsageEvent.MethodEventData.overflow_menu,
                    navFrom
                )
            } else if (menuSection.isCover()) {
                BoardItemActions.openSectionCover(activity, menuSection, UsageEvent.MethodEventData.cover, navFrom)
            } else if (menuSection.isBoard() || menuSection.isFolder() || menuSection.isSpecial()) {
                SectionMenuActions.show(
                    activity,
                    menuSection,
                    UsageEvent.MethodEventData.cover,
                    navFrom
                )
            }
        }
    }

    fun openSection(navFrom: String) {
        // Sets the section flag before handing off to SocialHelper.shareWithLogin.
        model?.sectionFlags()?.put(section, true)
        SocialHelper.shareWithLogin(activity, section, navFrom)
    }

    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity.startActivity(intent)
    }

    fun refresh() {
        SectionFetcher.fetch(section, true, false)
    }

    fun showLayoutItem(item: FeedItem) {
        SocialHelper.showSocialCard(item, section, activity, "layout_item", false)
    }

    fun openLayout() {
        BoardNavigator.openLayout(activity, section, "layout")
    }

    fun openMagazineCover() {
        ActivityLauncher.openMagazineCover(activity, section.sectionId, "magazine_cover")
    }

    fun openArticle(item: FeedItem, itemView: View) {
        SocialHelper.startSocialShare(activity, itemView, section, item, navContext, null, contentView, Color2.accent, navFromItem?.isSponsoredStoryboard() == true, false, usageFilter)
    }

    fun openCover(navFrom: String) {
        SocialHelper.shareSection(activity, section, navFrom, Color2.accent)
    }

    fun likeItem(item: FeedItem, itemForLikes: FeedItem, itemView: View) {
        SocialHelper.toggleLike(activity, section, item, itemForLikes, navContext, itemView, navFromItem?.isSponsoredStoryboard() == true, usageFilter)
    }

    /**
     * navFrom defaults to the navContext given at construction.
     */
    fun openSubsection(link: ValidSectionLink, navFrom: String = navContext) {
        SectionLauncher.fromValidSectionLink(link).startSection(activity, navFrom, null, null, false, usageFilter)
    }

    fun openMuteSettings() {
        // Starts the mute screen with request code 23423 and routes its result to onMuteResult.
        activity.launchForResult(Intent(activity, MuteActivity::class.java), 23423) { requestCode: Int, resultCode: Int, data: Intent? ->
            onMuteResult(requestCode, resultCode, data)
        }
    }

    private fun onMuteResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code, result code and data are ignored, so any return from the mute screen
        // invokes notifyMutedSourcesChanged when one was given.
        notifyMutedSourcesChanged?.invoke()
    }

    fun openItemDetail(item: FeedItem) {
        SocialHelper.shareItem(activity, item, section, navContext, usageFilter, 0, false, null, navFromItem?.isSponsoredStoryboard() == true)
    }

    fun notifySubsectionSelected(subsection: ValidSectionLink) {
        // Does nothing when no subsection callback was given.
        onUserSelectedSubsection?.invoke(subsection)
    }
}
