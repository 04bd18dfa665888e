package util

import android.app.Activity
import events.EventBus
import io.reactivex.Observable

/**
 * Tracks if any of activities are being displayed on screen.
 */
object ActivityTracker {

    sealed class ActivityEvent(val activity: Activity?) {
        class ActivityStarted(activity: Activity?) : ActivityEvent(activity)
        class ActivityStopped(activity: Activity?) : ActivityEvent(activity)
    }

    /**
     * Counts started activities plus retain calls. The app counts as in the foreground while this
     * is not zero.
     */
    private var activeCount = 0
    private val events = EventBus<ActivityEvent>()

    fun getEvents(): Observable<ActivityEvent> {
        return events.asObservable()
    }

    fun isInForeground(): Boolean {
        return activeCount != 0
    }

    /**
     * Return if this is the first active activity.
     */
    fun onActivityStarted(activity: Activity): Boolean {
        // ActivityStarted is posted only when the count goes from 0 to 1, and ActivityStopped only
        // when it goes from 1 to 0, so subscribers get one pair for each foreground span.
        val loneActivity = activeCount == 0
        if (loneActivity) {
            emitStarted(activity)
        }
        activeCount++
        return loneActivity
    }

    /**
     * Make sure that calls to [onActivityStarted] and this method are balanced.
     */
    @Synchronized
    fun onActivityStopped(activity: Activity): Boolean {
        if (--activeCount == 0) {
            emitStopped(activity)
            return true
        }
        return false
    }

    // Counts one more active user without an activity, so the app stays in foreground
    // until a matching idle check drops it again.
    fun retain() {
        // Events posted from here and from checkIdle carry a null activity.
        if (activeCount == 0) {
            emitStarted(null)
        }
        activeCount++
    }

    private fun emitStopped(activity: Activity?) {
        events.post(ActivityEvent.ActivityStopped(activity))
    }

    private fun emitStarted(activity: Activity?) {
        events.post(ActivityEvent.ActivityStarted(activity))
    }

    /**
     * After 300ms, drops one active count and posts [ActivityEvent.ActivityStopped] if none is left.
     */
    fun scheduleIdleCheck() {
        MainHandler.postDelayed(300) { checkIdle() }
    }

    private fun checkIdle() {
        if (--activeCount == 0) {
            emitStopped(null)
        }
    }
}
