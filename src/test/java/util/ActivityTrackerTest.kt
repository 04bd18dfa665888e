/*
 * Checks how ActivityTracker, once registered on the application, decides whether the app is in
 * front and what it publishes on AppStateHelper.events. Two activities overlap: the second starts
 * before the first stops. The test then calls retain and scheduleIdleCheck with no activity
 * involved, and advances the main looper clock to run the delayed check.
 */
package util

import flipboard.app.AppRunner
import android.app.Activity
import android.os.Looper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.ActivityTracker.ActivityEvent

@RunWith(AppRunner::class)
class ActivityTrackerTest {

    @Test
    fun theAppIsInFrontFromTheFirstStartToTheLastStop() {
        val events = mutableListOf<ActivityEvent>()
        // Subscribing before register ensures the first start event is captured.
        val subscription = AppStateHelper.events.subscribe { events.add(it) }
        ActivityTracker.register(RuntimeEnvironment.getApplication())

        val first = Robolectric.buildActivity(Activity::class.java).create().start()
        val second = Robolectric.buildActivity(Activity::class.java).create().start()
        // The second activity is still started, so the app stays in front and no stop event is
        // published yet.
        first.stop()
        assertTrue(ActivityTracker.isInForeground())
        second.stop()
        assertFalse(ActivityTracker.isInForeground())
        // One pair for the whole span, naming the first activity started and the last stopped.
        assertEquals(2, events.size)
        assertTrue(events[0] is ActivityEvent.ActivityStarted)
        assertSame(first.get(), events[0].activity)
        assertTrue(events[1] is ActivityEvent.ActivityStopped)
        assertSame(second.get(), events[1].activity)

        // A retain without an activity keeps the app in front until the idle check 300 ms later.
        ActivityTracker.retain()
        ActivityTracker.scheduleIdleCheck()
        assertTrue(ActivityTracker.isInForeground())
        // Advances the main looper clock by 300 ms, which runs the delayed idle check.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        assertFalse(ActivityTracker.isInForeground())
        // The retain span adds two more events, and its closing stop names no activity.
        assertEquals(4, events.size)
        assertTrue(events[3] is ActivityEvent.ActivityStopped)
        assertNull(events[3].activity)
        // events is reached statically, so disposing keeps this collector from outliving the test.
        subscription.dispose()
    }
}
