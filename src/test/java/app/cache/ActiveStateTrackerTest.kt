/*
 * Checks that ActiveStateTracker, reading time from the lambda clock, reports elapsed time only
 * when an active stretch ends; repeated true or false calls add nothing.
 */
package app.cache

import org.junit.Assert.assertEquals
import org.junit.Test

class ActiveStateTrackerTest {
    @Test
    fun reportsTheLengthOfEachActiveStretchOnce() {
        var now = 1000L
        val reported = ArrayList<Long>()
        val tracker = ActiveStateTracker(object : ActiveStateTracker.Listener {
            override fun onTimeChanged(delta: Long) { reported.add(delta) }
        }) { now }

        tracker.setActive(false)
        tracker.setActive(true)
        now += 250
        // At 1250 the tracker is already active, so this reports nothing; the stretch from 1000 to
        // 1300 is reported as 300 at the next false.
        tracker.setActive(true)
        now += 50
        tracker.setActive(false)
        tracker.setActive(false)
        assertEquals(listOf(300L), reported)
    }
}
