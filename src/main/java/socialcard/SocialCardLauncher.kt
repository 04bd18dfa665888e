package socialcard

import android.app.Activity
import android.content.Intent
import flipboard.activities.DetailActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Opens an item's social card: the item alone in the detail screen, with its likes and comments asked for. */
object SocialCardLauncher {
    /**
     * Opens [item] of [section] from [navFrom]; [isInternal] says it was opened from another of the
     * app's screens, and [filter] is the usage filter of the feed it came from. An item without an
     * id opens nothing.
     */
    @JvmStatic
    fun show(activity: Activity, section: Section, item: FeedItem, navFrom: String, isInternal: Boolean, filter: UsageEvent.Filter?) {
        val itemId = item.id ?: return
        val intent = Intent(activity, DetailActivity::class.java)
            .putExtra(DetailActivity.EXTRA_ITEM_ID, itemId)
            .putExtra(DetailActivity.EXTRA_SECTION_ID, section.remoteId)
            .putExtra(DetailActivity.EXTRA_SINGLE_PAGE, true)
            .putExtra(DetailActivity.EXTRA_NAV_FROM, navFrom)
            .putExtra(DetailActivity.EXTRA_OPEN_SOCIAL_CARD, true)
            .putExtra("launched_by_flipboard_activity", isInternal)
        filter?.let { intent.putExtra(DetailActivity.EXTRA_FILTER, it.value) }
        activity.startActivity(intent)
    }
}
