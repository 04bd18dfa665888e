package socialcard

import android.app.Activity
import app.commentary2.CommentaryLauncher
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Opens an item's social card: its comments, through [CommentaryLauncher]. */
object SocialCardLauncher {
    /**
     * Opens the comments of [item] of [section] from [navFrom]; [isInternal] (opened from another of
     * the app's screens) and [filter] (the usage filter of the feed it came from) go with it.
     */
    @JvmStatic
    fun show(activity: Activity, section: Section, item: FeedItem, navFrom: String, isInternal: Boolean, filter: UsageEvent.Filter?) =
        CommentaryLauncher.openCommentary(activity, section, item, navFrom, isInternal, filter)
}
