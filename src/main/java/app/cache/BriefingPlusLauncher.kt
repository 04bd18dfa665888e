/*
 * Routes launch, section and share actions either into this app or out to the full app, depending
 * on whether the current user redirects there. Each public entry point checks
 * redirectsToFlipboard() first, then whether the full app's package is installed. If it is
 * installed, an explicit intent goes into it; if not, the user gets a Play Store page from
 * buildPlayStoreIntent, tagged with the caller's campaign. launchFlipboardOrStore logs an open
 * event on every path, while openSectionLink and shareItem log one only when they leave for the
 * full app or the store.
 */
package app.cache

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.activities.LaunchActivity
import flipboard.gui.section.SectionLauncher
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.ValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.AnimResources
import util.ContextUtils

object BriefingPlusLauncher {

    /**
     * Builds a Play Store details intent for the full app whose referrer packs three UTM fields in
     * insertion order. Campaign "x" gives
     * utm_source=briefing&utm_medium=briefing_plus&utm_campaign=x, which appendQueryParameter
     * percent-encodes into a single parameter value.
     */
    @Suppress("SpellCheckingInspection")
    private fun buildPlayStoreIntent(campaign: String): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details").buildUpon().run {
                appendQueryParameter("id", "flipboard.app")
                appendQueryParameter("referrer", mapOf(
                    "utm_source" to "briefing",
                    "utm_medium" to "briefing_plus",
                    "utm_campaign" to campaign
                ).entries.joinToString("&") { "${it.key}=${it.value}" })
                build()
            }
            setPackage("com.android.vending")
            // NEW_TASK lets this start from any Context, not only an Activity, and CLEAR_TASK
            // clears the task the target lands in.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    /**
     * Chooses one of three targets: the full app's launcher alias, the store page, or this app's
     * own LaunchActivity. The open event is submitted after startActivity returns and records
     * which target was chosen.
     */
    @JvmStatic
    fun launchFlipboardOrStore(context: Context, navFrom: String, campaign: String) {
        val intent: Intent
        val targetTabletId: UsageEvent.TargetId
        if (FlipboardManager.instance.user.redirectsToFlipboard()) {
            // if the full app is installed, redirect to its launch screen
            if (ContextUtils.isAppInstalled(context.packageManager, "flipboard.app")) {
                intent = Intent().apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    setClassName("flipboard.app", "flipboard.activities.LaunchActivityAlias")
                }
                targetTabletId = UsageEvent.TargetId.flipboard
            } else {
                intent = buildPlayStoreIntent(campaign)
                targetTabletId = UsageEvent.TargetId.play_store
            }
        } else {
            intent = LaunchActivity.buildIntent(context, navFrom)
            targetTabletId = UsageEvent.TargetId.briefing
        }
        context.startActivity(intent)
        submitOpenEvent(targetTabletId, navFrom)
    }

    /**
     * There are four outcomes: a deep link into the installed full app; the local section page
     * when the full app is missing but this is the first launch; the store page otherwise; and the
     * local page whenever the user does not redirect. Campaign is used only for the store page.
     */
    @JvmStatic
    fun openSectionLink(activity: Activity, sectionLink: ValidSectionLink, isFirstLaunch: Boolean, navFrom: String, sectionTitle: String? = null, requestReason: String? = null, ad: Ad? = null, section: Section? = null, campaign: String = "briefing_plus_unknown") {
        if (FlipboardManager.instance.user.redirectsToFlipboard()) {
            // if the full app is installed, redirect to the section in the full app
            if (ContextUtils.isAppInstalled(activity.packageManager, "flipboard.app")) {
                Intent(Intent.ACTION_VIEW).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    // The section is addressed by its remoteId in a custom-scheme URI, and
                    // setPackage limits resolution to the full app.
                    data = Uri.parse("flipboard://showSection/${sectionLink.remoteId}")
                    setPackage("flipboard.app")
                }.run {
                    activity.startActivity(this)
                }
                submitOpenEvent(UsageEvent.TargetId.flipboard, navFrom)
            } else if (isFirstLaunch) {
                showSectionPage(sectionLink, ad, section, activity, navFrom, sectionTitle, requestReason)
            } else {
                val playStoreIntent = buildPlayStoreIntent(campaign)
                activity.startActivity(playStoreIntent)
                submitOpenEvent(UsageEvent.TargetId.play_store, navFrom)
            }
        } else {
            showSectionPage(sectionLink, ad, section, activity, navFrom, sectionTitle, requestReason)
        }
    }

    /**
     * Tags the launch intent with extra_launched_from_samsung. overridePendingTransition comes
     * after startSection because it applies to the activity start just requested.
     */
    private fun showSectionPage(sectionLink: ValidSectionLink, ad: Ad?, section: Section?, activity: Activity, navFrom: String, sectionTitle: String?, requestReason: String?) {
        SectionLauncher.fromValidSectionLink(sectionLink, ad, section).startSection(activity, navFrom, sectionTitle, requestReason) {
            it.putExtra("extra_launched_from_samsung", true)
        }
        activity.overridePendingTransition(
                AnimResources.enter_transition, AnimResources.exit_transition)
    }

    private fun submitOpenEvent(targetId: UsageEvent.TargetId?, navFrom: String) {
        val event = UsageEvent.create(UsageEvent.EventAction.open_flipboard,
                UsageEvent.EventCategory.general)
        event.set(UsageEvent.CommonEventData.target_id, targetId)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        event.submit()
    }

    /**
     * Sends the item's sourceURL as plain text to the full app's share alias, or opens the store
     * page if the full app is missing. Users who do not redirect get the in-app social share flow,
     * and no open event is logged for them here.
     */
    fun shareItem(activity: FlipboardActivity, item: FeedItem, anchorView: View?, sharedView: View?, navFrom: String, campaign: String) {
        if (FlipboardManager.instance.user.redirectsToFlipboard()) {
            val intent: Intent
            val targetTabletId: UsageEvent.TargetId

            if (ContextUtils.isAppInstalled(activity.packageManager, "flipboard.app")) {
                intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, item.sourceURL)
                intent.type = "text/plain"
                intent.setClassName("flipboard.app", "flipboard.activities.ShareActivityAlias")
                targetTabletId = UsageEvent.TargetId.flipboard
            } else {
                intent = buildPlayStoreIntent(campaign)
                targetTabletId = UsageEvent.TargetId.play_store
            }

            activity.startActivity(intent)
            submitOpenEvent(targetTabletId, navFrom)
        } else {
            SocialHelper.startSocialShareDefaults(activity, anchorView, null, item, navFrom, null)
        }
    }
}
