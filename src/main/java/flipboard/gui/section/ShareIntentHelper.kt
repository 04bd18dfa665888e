/*
 * Opens a feed item in a Chrome Custom Tab whose toolbar has a share button plus share-link and
 * comments menu entries, each backed by a PendingIntent. share builds the tab intent, submits an
 * item-enter usage event, and stores a resume action on the activity that logs the time spent. It
 * then opens the AMP URL, or the source URL when there is none. If the launcher cannot use a
 * custom tab, its fallback opens the item in the app through ItemOpener. isUseChromeCustomTabs
 * reads whether custom tabs are turned on.
 */
package flipboard.gui.section

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.annotation.DrawableRes
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import helpers.CustomTabsLauncher
import flipboard.activities.CommentsActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.ShareActivity
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.social.IntentShareActivity
import flipboard.toolbox.usage.UsageEvent
import kn.AdUtil
import res.AnimResources
import res.ColorResources
import res.DrawableResources
import res.StringResources
import util.PendingIntentFlags.withMutability
import util.getColorCompat
import util.getDrawableCompat
import web.HeaderUtil

object ShareIntentHelper {
    /**
     * Custom tab buttons take bitmaps, so the drawable is drawn at its intrinsic size into an
     * ARGB_8888 bitmap. createBitmap rejects non-positive sizes, so the drawable needs a real
     * intrinsic width and height.
     */
    private fun loadBitmap(context: Context, @DrawableRes resId: Int): Bitmap {
        val d = context.getDrawableCompat(resId)
        val b = Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        // The bounds must match the canvas, or the drawable would draw at its old bounds instead
        // of filling the bitmap.
        d.setBounds(0, 0, c.width, c.height)
        d.draw(c)
        return b
    }

    private fun createCommentsPendingIntent(activity: FlipboardActivity, section: Section?,
                                            feedItem: FeedItem?,
                                            navFrom: String?, openEvent: UsageEvent.Filter?): PendingIntent {
        val intent = CommentsActivity.buildCommentsIntent(activity, section, feedItem, navFrom, false, openEvent)
        // All three PendingIntents use request code 7777 with FLAG_CANCEL_CURRENT. Since they
        // target different activities they stay distinct, but a new share cancels the matching
        // intent from an earlier share.
        return PendingIntent.getActivity(activity.applicationContext, 7777, intent,
                PendingIntent.FLAG_CANCEL_CURRENT.withMutability(false))
    }

    private fun createShareLinkPendingIntent(activity: FlipboardActivity, urlToShare: String): PendingIntent {
        val intent = Intent(activity, ShareActivity::class.java).apply {
            putExtra(Intent.EXTRA_TEXT, urlToShare)
            // These extras tell ShareActivity that the share came from a custom tab on the detail
            // screen.
            putExtra("flipboard.extra.navigating.from", "detail")
            putExtra("flipboard.extra.from.custom.tab", true)
        }
        return PendingIntent.getActivity(activity.applicationContext, 7777, intent,
                PendingIntent.FLAG_CANCEL_CURRENT.withMutability(false))
    }

    private fun createShareIntent(activity: FlipboardActivity, item: PostItem<FeedItem>, section: Section,
                                  navFrom: String): PendingIntent {
        // share always passes "detail" here, while the comments intent gets the caller's navFrom.
        val intent = IntentShareActivity.buildIntent(activity, section, item, navFrom)
        return PendingIntent.getActivity(activity.applicationContext, 7777, intent,
                PendingIntent.FLAG_CANCEL_CURRENT.withMutability(false))
    }


    fun share(item: PostItem<FeedItem>, section: Section, index: Int, activity: FlipboardActivity, fromPage: Boolean,
              coverView: View?,
              navFrom: String, openEvent: UsageEvent.Filter?) {
        val icon = loadBitmap(activity, DrawableResources.ic_share)

        val builder = CustomTabsIntent.Builder(activity.customTabsSession()).apply {
            setToolbarColor(activity.getColorCompat(ColorResources.primary))
            // Custom open and close animations are set only when the manager enables them.
            if (FlipboardManager.instance.useCustomTabAnimations()) {
                setExitAnimations(activity, AnimResources.close_enter, AnimResources.close_exit);
                setStartAnimations(activity, AnimResources.open_enter, AnimResources.open_exit);
            }
        }

        val customTabsIntent = builder
            .setActionButton(icon,
                activity.getString(StringResources.share), createShareIntent(activity, item, section, "detail"))
            .addMenuItem(activity.getString(StringResources.share_link),
                createShareLinkPendingIntent(activity, item.sourceUrl))
            .addMenuItem(activity.getString(StringResources.comments),
                createCommentsPendingIntent(activity, section, item.legacyItem, navFrom, openEvent))
            .setCloseButtonIcon(loadBitmap(activity, DrawableResources.ic_close))
            .setSecondaryToolbarColor(activity.getColorCompat(ColorResources.secondary))
            .build()

        AdUtil.createUsageEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, item.legacyItem, null).apply {
            set(UsageEvent.CommonEventData.target_id, item.legacyItem.topicSectionLink?.topicTag)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
            // The filter is recorded only when an open event was supplied.
            openEvent?.let { set(UsageEvent.CommonEventData.filter, openEvent) }
            submit(true)
        }

        // elapsedRealtime is monotonic, so changes to the wall clock cannot distort the measured
        // time.
        val startTime = SystemClock.elapsedRealtime()
        // This replaces any earlier resume action. For example, if the tab opens at 10000 ms and
        // the action runs at 25000 ms, then 15000 ms is logged.
        activity.onResumeAction = {
            logTimeSpent(startTime, section, item)
        }

        val headers = HeaderUtil.getHeaders(item)
        // The AMP URL is preferred when the item has one.
        val urlToUse: Uri = (item.ampUrl ?: item.sourceUrl).toUri()
        CustomTabsLauncher.open(
            activity,
            customTabsIntent,
            urlToUse,
            headers
        ) { _: Context?, _: Uri? -> openInternal(item, section, index, activity, fromPage, coverView, navFrom) }
    }

    /**
     * The same elapsed time goes both to ItemCounter as SectionTimeSpent for the section's remote
     * id and to an item-viewed usage event.
     */
    private fun logTimeSpent(startTime: Long, section: Section, item: PostItem<FeedItem>) {
        val timeSpent = SystemClock.elapsedRealtime() - startTime
        ItemCounter.post(SectionTimeSpent(section.remoteId, timeSpent))
        AdUtil.createUsageEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.viewed, section,
                item.legacyItem, null).apply {
            set(UsageEvent.CommonEventData.time_spent, timeSpent)
            submit()
        }
    }

    private fun openInternal(item: PostItem<FeedItem>, section: Section, index: Int,
                             activity: FlipboardActivity,
                             fromPage: Boolean, coverView: View?, navFrom: String) {
        ItemOpener.openItem(item, section, index, null, activity, fromPage, coverView,
                navFrom)
    }

    /**
     * The preference is read again on every access and defaults to false when unset.
     */
    val isUseChromeCustomTabs: Boolean
        get() = AppPreferences.getSharedPreferences().getBoolean("pref_key_use_chrome_custom_tabs", false)
}
