package flipboard.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import flipboard.activities.DetailActivity
import flipboard.activities.FirstLaunchCoverActivity
import flipboard.model.FeedItem
import flipboard.service.ItemMarker
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Builds the intents that open the app's screens, and starts them. */
object ActivityLauncher {
    /** The home screen (for a signed-in user's launch). */
    @JvmStatic
    fun createIntent(context: Context, navFrom: String): Intent = flipboard.activities.LaunchActivity.buildIntent(context, navFrom)

    /** The first-launch flow, which begins at the cover. */
    @JvmStatic
    fun create(context: Context, navFrom: String): Intent =
        Intent(context, FirstLaunchCoverActivity::class.java).putExtra("flipboard_nav_from", navFrom)

    /** Opens [url] in the browser (the screen that asked is [navFrom]; [section] is where from, if any). */
    @JvmStatic
    fun openUrl(context: android.content.Context, section: flipboard.service.Section?, url: String, navFrom: String?) {
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }

    /** The intent of the screen that shows one item of a section (see DetailActivity). */
    fun createDetailIntent(
        context: Context, itemId: String, sectionId: String, singlePage: Boolean, navFrom: String,
        openSocialCard: Boolean, filter: UsageEvent.Filter?
    ): Intent = Intent(context, DetailActivity::class.java).apply {
        putExtra(DetailActivity.EXTRA_ITEM_ID, itemId)
        putExtra(DetailActivity.EXTRA_SECTION_ID, sectionId)
        putExtra(DetailActivity.EXTRA_SINGLE_PAGE, singlePage)
        putExtra(DetailActivity.EXTRA_NAV_FROM, navFrom)
        putExtra(DetailActivity.EXTRA_OPEN_SOCIAL_CARD, openSocialCard)
        filter?.let { putExtra(DetailActivity.EXTRA_FILTER, it.value) }
    }

    /** An item opened on its own (a link the section was made for) shows without its neighbours. */
    fun shouldOpenSinglePage(context: Context, item: FeedItem): Boolean = item.preselected

    /** Starts the detail screen for [item], which counts as seen in [section]. */
    fun startDetailActivity(activity: Activity, item: FeedItem, section: Section, intent: Intent, requestCode: Int) {
        startDetailActivityWithOptions(activity, item, section, intent, requestCode, null)
    }

    fun startDetailActivityWithOptions(activity: Activity, item: FeedItem, section: Section, intent: Intent, requestCode: Int, options: Bundle?) {
        ItemMarker.markSeen(section, item)
        @Suppress("DEPRECATION")
        activity.startActivityForResult(intent, requestCode, options)
    }

    /** Plays [item]'s video (its source URL) in the video screen; [navFrom] is the screen that asked. */
    fun startVideoActivity(activity: Activity, item: FeedItem, navFrom: String) =
        app.cache.VideoLauncher.launchVideo(activity, null, null, item.id, item, item.sourceURL, navFrom, true, false)

    /** Starts the home screen (see [createIntent]), telling it the user came from [navFrom]. */
    fun launch(context: Context, navFrom: String) = context.startActivity(createIntent(context, navFrom))

    /** Opens the list of the magazines of the profile [section]; [navFrom] is the screen that asked. */
    fun showMagazines(context: Context, section: Section, navFrom: String) =
        flipboard.gui.section.SectionLauncher.fromSectionIdWithUsage("flipboard/list%2Fmagazines%2F" + section.remoteId).startSection(context, navFrom)

    /** Opens the list of the favorites of the profile [remoteId] (nothing without one). */
    fun showFavorites(context: Context, remoteId: String?, navFrom: String) {
        remoteId ?: return
        flipboard.gui.section.SectionLauncher.fromSectionIdWithUsage("flipboard/list%2Ffavorites%2F$remoteId").startSection(context, navFrom)
    }

    /** Opens the magazine [sectionId] at its cover. */
    fun openMagazineCover(context: Context, sectionId: String, navFrom: String) =
        flipboard.gui.section.SectionLauncher.fromSectionIdWithUsage(sectionId).startSection(context, navFrom)
}
