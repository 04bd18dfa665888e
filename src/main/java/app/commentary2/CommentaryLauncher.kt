/*
 * Opens a feed item's comments in one of two ways chosen by an experimental setting: the older
 * CommentsActivity, or a bottom sheet that gets its data from a shared comment repository. For the
 * sheet, setUpRepository must run first, since it fills the repository with the mapped item and
 * with callbacks that capture the activity and section; openServiceSettings is reached only
 * through the tab callback.
 */
package app.commentary2

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import dagger.hilt.EntryPoints
import flipboard.activities.AccountLoginActivity
import flipboard.activities.CommentsActivity
import flipboard.activities.FlipboardActivity
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import app.cache.SocialHelper
import app.cache.SignInApi
import commentary.CommentaryComposeBottomSheet
import app.di.DeepLinkSource
import app.commentary.FeedSectionLink2
import app.network.AppInfo
import settings2.ExperimentalSettingsFragment
import flipboard.gui.section.SectionLauncher

/** Opens the comments of a feed item: the comment sheet, or the older comments screen. */
object CommentaryLauncher {
    /**
     * Open service settings.
     *
     * @param activity the activity to open the sign-in or login dialog from
     */
    private fun openServiceSettings(activity: Activity) {
        // The config service is looked up by the app name; with an activity other than
        // FlipboardActivity nothing is shown.
        val service = FlipboardManager.instance.getConfigService(AppInfo.getAppName())
        if (activity is FlipboardActivity) {
            // The account login screen opens only when the service's id equals the app name and
            // pending account details exist; otherwise the service's login dialog appears, and
            // both result callbacks ignore the outcome.
            var hasFlipboardAccount = service.id == "flipboard"
            hasFlipboardAccount = hasFlipboardAccount && SignInApi.hasPendingAccountDetails()
            if (hasFlipboardAccount) {
                AccountLoginActivity.launchForResult(activity, "social_card_view", null, false, false, false, false, true, 2421) {
                    // do nothing ever
                }

            } else {
                SocialHelper.showLoginDialog(activity, service, object : SocialHelper.LoginObserver {
                    override fun onLoginResult(result: Boolean, cService: ConfigService) {
                    }
                })
            }
        }
    }

    fun openCommentary(activity: Activity, section: Section, item: FeedItem, navFrom: String, useResultActivity: Boolean, filter: UsageEvent.Filter?) {
        if (ExperimentalSettingsFragment.useNewCommentary()) {
            setUpRepository(activity, section, item, navFrom)
            // Without a FlipboardActivity the repository is still set up but no sheet is shown.
            val fragmentActivity: FragmentActivity? = (activity as? FlipboardActivity)

            if (fragmentActivity!=null) {
                val bottomSheet = CommentaryComposeBottomSheet()
                bottomSheet.show(fragmentActivity.supportFragmentManager, "commentaryBottomSheet")
            }

        } else {
            activity.startActivity(CommentsActivity.createIntent(activity, section, item, navFrom, useResultActivity, filter))
            // Passing 0 for both animations starts the screen with no transition.
            activity.overridePendingTransition(0, 0)
        }
    }

    /** Points the comment repository (which the sheet's view model reads) at [item] of [section] and at [activity]'s callbacks. */
    fun setUpRepository(activity: Activity, section: Section, item: FeedItem, navFrom: String) {
            // Hilt's EntryPoints gives this object, which is not injected, the repository from the
            // application's component.
            val dep = EntryPoints.get(activity.applicationContext, DeepLinkSource::class.java)
            val commRepo = dep.commentaryRepository()
            // Each call overwrites the repository's item and both callbacks, so the last opened
            // item wins.
            commRepo.currentUser = CommentaryItemMapper.toCommentaryItem(activity, item, section)
            // A missing section id falls back to "" and the service is the app's own.
            commRepo.feedCallback = { feedLink: FeedSectionLink2, _: String ->
                SectionLauncher.fromSectionIdWithUsage(
                        feedLink.remoteid ?: "",
                        null,
                        feedLink.title,
                        AppInfo.getAppName(),
                        feedLink.imageURL,
                        null,
                        section,
                        null
                    ).startSectionFromNav(
                        activity,
                        navFrom)
            }

            // The tab's string argument is ignored.
            commRepo.tabCallback = { _: String ->
                openServiceSettings(activity)
            }
    }
}
