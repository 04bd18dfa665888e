/*
 * Checks four small feedback pieces. The like-feedback snackbar callback logs an exit event with
 * the time spent and whether the like was accepted. The share alert marks an item shared. The
 * promote-cover callback logs success as "1" or "0" for a change_cover event. The action row
 * holder exposes its title view. Usage events are read through TestApp.usageEvents() after
 * TestApp.start().
 */
package app.cache

import flipboard.app.AppRunner
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.BoardUsageTracker
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.model.TocSection
import flipboard.toolbox.usage.UsageEvent
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(AppRunner::class)
class SocialFeedbackTest {
    @Test
    fun dismissedLikeFeedbackReportsTimeAndAcceptance() {
        TestApp.start()
        // The Kotlin Ref box lets the callback read the acceptance flag when the snackbar is
        // dismissed.
        val accepted = Ref.BooleanRef().apply { element = true }
        // The start time is set 3500 ms in the past, so the logged time_spent must be at least
        // 3500.
        LikeFeedbackSnackbarCallback(System.currentTimeMillis() - 3500, accepted).onDismissed(null, Snackbar.Callback.DISMISS_EVENT_TIMEOUT)

        val event = TestApp.usageEvents().single()
        assertEquals("exit", event.getString("event_action"))
        val data = event.getJSONObject("event_data")
        assertEquals("like_feedback_snackbar", data.getString("item_type"))
        // An accepted flag of true is reported as the target_id accept.
        assertEquals("accept", data.getString("target_id"))
        assertTrue(data.getString("time_spent").toLong() >= 3500)
    }

    @Test
    fun shareAlertMarksTheItemShared() {
        TestApp.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        activity.setTheme(res.R.style.AppTheme)
        val item = FeedItem()
        ShareAlertAction(activity, "Shared", item).invoke()
        assertTrue(item.isShared)
    }

    @Test
    fun promotedCoverIsTrackedWithItsOutcome() {
        TestApp.start()
        val section = Section(TocSection().apply { remoteid = "mag/1" })
        // Two callbacks for the same section, success and then error, give events in that order:
        // "1" then "0".
        PromoteCoverCallback(section, UsageEvent.MethodEventData.overflow_menu, "magazine").onSuccess(emptyMap())
        PromoteCoverCallback(section, UsageEvent.MethodEventData.overflow_menu, "magazine").onError("no")

        val events = TestApp.usageEvents()
        assertEquals(listOf("1", "0"), events.map { it.getJSONObject("event_data").getString("success") })
        assertEquals("change_cover", events[0].getJSONObject("event_data").getString("type"))
    }

    @Test
    fun actionRowHasItsViews() {
        TestApp.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        // The holder is built over the activity's content frame as its parent.
        val holder = ActionListItemHolder(activity.findViewById<ViewGroup>(android.R.id.content))
        holder.titleView.text = "Mute"
        assertEquals("Mute", holder.titleView.text.toString())
    }
}
