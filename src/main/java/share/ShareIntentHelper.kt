package share

import android.content.Intent
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import usage.UsageHelper

/** Shares an item through another app: the app's share intent gets the item's address and title. */
object ShareIntentHelper {
    /**
     * Fills [intent] (aimed at the picked app) with [item]'s address and title, starts it from
     * [activity] and counts the share; emits the intent that was started.
     */
    @JvmStatic
    fun share(activity: FlipboardActivity, section: Section?, item: FeedItem, intent: Intent, navFrom: String, isExternal: Boolean, filter: UsageEvent.Filter?): Observable<Intent> =
        Observable.fromCallable {
            val url = item.sourceURL ?: throw IllegalArgumentException("item ${item.id} has no address to share")
            intent.putExtra(Intent.EXTRA_TEXT, url)
            item.title?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
            activity.startActivity(intent)
            UsageHelper.createItemEvent(if (item.isSection) UsageEvent.EventCategory.section else UsageEvent.EventCategory.item, UsageEvent.EventAction.share, section, item, null)
                .set(UsageEvent.CommonEventData.target_id, intent.component?.packageName)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.filter, filter)
                .submit()
            item.setShared()
            intent
        }
}
