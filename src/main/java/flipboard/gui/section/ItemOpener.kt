/*
 * Routes a tapped feed item to the screen that should show it. openItem hands non-flipmag posts to
 * ShareIntentHelper when Chrome custom tabs are in use, and otherwise calls dispatchItem.
 * dispatchItem unwraps native ads, tracks their clicks and branches on the item's type to a
 * section, album, social card, video player or item detail screen. Detail screens go through
 * startItemActivity and launchIntent, which add paging, promotion and carousel extras and make
 * sure the item is in the section. They then start the activity with request code 20034 and an
 * optional scale-up animation.
 */
package flipboard.gui.section

import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.view.View
import animations.AnimResources
import kn.AdUtil
import flipboard.activities.FlipboardActivity
import flipboard.model.Ad
import flipboard.model.AlbumItem
import flipboard.model.FeedItem
import flipboard.model.ImageItem
import flipboard.model.NativeAdItem
import flipboard.model.PostItem
import flipboard.model.RoundupItem
import flipboard.model.SectionCoverItem
import flipboard.model.SectionLinkItem
import flipboard.model.StatusItem
import flipboard.model.ValidItem
import flipboard.model.VideoItem
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityLauncher
import app.cache.SocialHelper
import app.cache.VideoLauncher

object ItemOpener {
    /**
     * @param filter an optional field for top level filter applied before
     * opening this item
     */
    @JvmStatic
    fun openItem(
        item: ValidItem<FeedItem>,
        section: Section,
        pagesSinceLastAd: Int,
        positionInRoundUpCarousel: Int? = null,
        activity: FlipboardActivity,
        wasPreselected: Boolean,
        viewToAnimateFrom: View?,
        navFrom: String,
        openSocialCard: Boolean = false,
        isItemPromoted: Boolean = false,
        filter: UsageEvent.Filter? = null
    ) {
        // Flipmag posts are excluded, so they take the dispatchItem path even when custom tabs are
        // on, as does every other item type.
        if (item is PostItem && !item.legacyItem.isFlipmagItem && ShareIntentHelper.isUseChromeCustomTabs) {
            ShareIntentHelper.share(
                item,
                section,
                pagesSinceLastAd,
                activity,
                wasPreselected,
                viewToAnimateFrom,
                navFrom,
                filter
            )
        } else {
            // dispatchItem takes isItemPromoted before openSocialCard, the reverse of openItem's
            // parameter order, so the two are passed by position in that order.
            dispatchItem(
                item,
                section,
                pagesSinceLastAd,
                positionInRoundUpCarousel,
                activity,
                wasPreselected,
                viewToAnimateFrom,
                navFrom,
                isItemPromoted,
                openSocialCard,
                filter
            )
        }
    }

    @JvmStatic
    private fun dispatchItem(
        item: ValidItem<FeedItem>,
        section: Section,
        pagesSinceLastAd: Int,
        positionInRoundUpCarousel: Int?,
        activity: FlipboardActivity,
        wasPreselected: Boolean,
        viewToAnimateFrom: View?,
        navFrom: String,
        isItemPromoted: Boolean,
        openSocialCard: Boolean,
        filter: UsageEvent.Filter?,
    ) {
        // Native ads wrap the item that decides how it is opened
        var contentItem: ValidItem<*> = item

        var flintAd: Ad? = null
        // Only a native ad whose flintAd is an Ad is unwrapped; any other item, or a native ad
        // without such an Ad, is dispatched as is with flintAd left null.
        if (item is NativeAdItem && item.flintAd is Ad) {
            // The click is tracked before either outcome, so deeplink ads and wrapped items both
            // count it.
            AdManager2.trackClick(item.clickValue, item.clickTrackingUrls, item.flintAd as Ad, false)
            if ((item.flintAd as Ad).deeplink_clicks) {
                // Deeplink ads open the ad's sourceUrl in whatever app handles ACTION_VIEW and
                // stop here, so no section or detail screen is shown.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceUrl)))
                return
            }
            // The ad is kept to attach referral data to a linked section and to track
            // tap-to-expand on images, while the wrapped item chooses the branch below.
            flintAd = item.flintAd as Ad
            contentItem = item.item
        }
        // Section covers do nothing when opened.
        if (contentItem is SectionCoverItem) {
            return
        }
        if (contentItem is SectionLinkItem) {
            // Only the "layout" source is renamed: "layout" becomes "section_item", while "search"
            // passes through unchanged.
            val newNavFrom = if (navFrom == "layout") {
                "section_item"
            } else {
                navFrom
            }
            // Arguments are positional: the current section's remoteId becomes the referrer, the
            // link item's id the referrer detail, and isFromSearch is false.
            SectionLauncher.fromValidSectionLink(contentItem.sectionLink, flintAd, section)
                .startSection(activity, newNavFrom, section.remoteId, contentItem.id, false, filter)
        } else if (contentItem is AlbumItem) {
            // Albums and statuses are tested before the detail-transition branch, so they never
            // reach the detail screen from here; both use the outer item's legacyItem.
            SocialHelper.openItemDetail(item.legacyItem, activity, "item-album")
        } else if (contentItem is StatusItem) {
            SocialHelper.showSocialCard(
                item.legacyItem,
                section,
                activity,
                "layout_item",
                false,
                filter
            )
        } else if (FlipboardManager.instance.isDetailTransitionEnabled() && contentItem !is VideoItem) {
            // With detail transitions on, every non-video item reaching here builds a multi-page
            // detail intent directly, skipping startItemActivity's single-page check and its
            // wasPreselected extras.
            val intent = ActivityLauncher.createDetailIntent(
                activity,
                item.id,
                section.remoteId,
                false,
                navFrom,
                openSocialCard,
                filter
            )
            launchIntent(
                intent, item, flintAd, section, pagesSinceLastAd, positionInRoundUpCarousel, activity,
                viewToAnimateFrom, isItemPromoted
            )
        } else if (contentItem is VideoItem) {
            val sectionId = section.remoteId
            // moreStories is the item's more-stories section id only when the section meta has
            // videoIcon false; with videoIcon true, or no link, it is null.
            val moreStories = item.moreStoriesSectionLink?.remoteId?.takeIf { !section.meta.videoIcon }
            VideoLauncher.launchVideo(
                activity,
                sectionId,
                moreStories,
                item.legacyItem.idString,
                item.legacyItem,
                item.legacyItem.videoUrl,
                navFrom,
                true,
                false,
                filter = filter
            )
        } else {
            if (contentItem is RoundupItem) {
                AdUtil.trackRoundupOpened(section, item.legacyItem, 0)
            }

            // Reached only when detail transitions are off, since otherwise every non-video item
            // takes the earlier detail branch.
            startItemActivity(
                activity, section, item, flintAd, pagesSinceLastAd, positionInRoundUpCarousel,
                wasPreselected, viewToAnimateFrom, navFrom, isItemPromoted, openSocialCard, filter
            )
        }
    }


    /**
     * Opens the given item from a section.
     *
     * @param openSocialCard true if the social card should be opened right away
     * @param viewToAnimateFrom the view used to delineate the "open" animation, pass null if the
     * "open" animation is not necessary
     */
    @JvmStatic
    fun openItemFromSection(
        item: ValidItem<FeedItem>,
        section: Section,
        pagesSinceLastAd: Int,
        positionInRoundUpCarousel: Int?,
        activity: FlipboardActivity,
        wasPreselected: Boolean,
        viewToAnimateFrom: View?,
        navFrom: String,
        openSocialCard: Boolean,
    ) {
        // openSocialCard is passed by position; isItemPromoted and filter take openItem's
        // defaults, false and null.
        openItem(
            item,
            section,
            pagesSinceLastAd,
            positionInRoundUpCarousel,
            activity,
            wasPreselected,
            viewToAnimateFrom,
            navFrom,
            openSocialCard,
        )
    }

    @JvmStatic
    private fun startItemActivity(
        flipboardActivity: FlipboardActivity,
        section: Section,
        item: ValidItem<FeedItem>,
        flintAd: Ad?,
        pagesSinceLastAd: Int,
        positionInRoundUpCarousel: Int?,
        wasPreselected: Boolean,
        viewToAnimateFrom: View?,
        navFrom: String,
        isItemPromoted: Boolean,
        openSocialCard: Boolean,
        filter: UsageEvent.Filter?,
    ) {
        // Unlike the transition branch in dispatchItem, single-page mode is decided per item by
        // shouldOpenSinglePage.
        val intent = ActivityLauncher.createDetailIntent(
            flipboardActivity,
            item.id,
            section.remoteId,
            ActivityLauncher.shouldOpenSinglePage(flipboardActivity, item.legacyItem),
            navFrom,
            openSocialCard,
            filter
        )

        // Preselected items tell the detail screen whether the host activity was launched by
        // Flipboard and mark it as opened from seneca.
        if (wasPreselected) {
            intent.putExtra(
                "launched_by_flipboard_activity",
                flipboardActivity.launchedByFlipboard
            )
            intent.putExtra("opened_from_seneca", true)
        }

        launchIntent(
            intent,
            item,
            flintAd,
            section,
            pagesSinceLastAd,
            positionInRoundUpCarousel,
            flipboardActivity,
            viewToAnimateFrom,
            isItemPromoted
        )
    }

    @JvmStatic
    private fun launchIntent(
        intent: Intent,
        item: ValidItem<FeedItem>,
        flintAd: Ad?,
        section: Section,
        pagesSinceLastAd: Int,
        positionInRoundUpCarousel: Int?,
        activity: FlipboardActivity,
        view: View?,
        isItemPromoted: Boolean
    ) {
        intent.putExtra("pages_since_last_ad", pagesSinceLastAd)
        intent.putExtra("extra_item_promoted", isItemPromoted)
        // A null position adds no extra rather than a placeholder value.
        if (positionInRoundUpCarousel != null) {
            intent.putExtra(
                "position_in_round_up_item_carousel",
                positionInRoundUpCarousel
            )
        }
        // Add the selected item to the section if it is not there yet.
        if (section.findItem(item.id) == null) {
            // findItem looks the item up by id, so an item already present is not added a second
            // time.
            section.addItems(listOf<FeedItem>(item.legacyItem))
        }
        // The animated launch needs both transitions enabled and a view; a null view falls back to
        // the plain launch even with transitions on.
        if (FlipboardManager.instance.isDetailTransitionEnabled() && view != null) {
            val width = view.width
            val height = view.height
            // The scale-up starts at the view's top-left (0, 0) with the view's own size, so a
            // 300x200 card grows out of its full bounds.
            val options =
                ActivityOptions.makeScaleUpAnimation(view, 0, 0, width, height)
            val bundle = options.toBundle()
            ActivityLauncher.startDetailActivityWithOptions(
                activity,
                item.legacyItem,
                section,
                intent,
                20034,
                bundle
            )
        } else {
            ActivityLauncher.startDetailActivity(
                activity,
                item.legacyItem,
                section,
                intent,
                20034
            )
            // The image enter animation and tap-to-expand tracking only run on the plain launch
            // path, never alongside the scale-up animation.
            if (item is ImageItem<*>) {
                activity.overridePendingTransition(
                    AnimResources.enterAnimation,
                    0
                )
                // Tracking fires only when the item has ad metrics with a tapToExpand URL, and it
                // is reported against the unwrapped native ad, or null for ordinary items.
                item.adMetricValues?.tapToExpand
                    ?.let {
                        AdManager2.trackUrl(
                            it,
                            flintAd, true, false
                        )
                    }
            }
        }
    }
}
