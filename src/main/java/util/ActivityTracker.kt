package util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import events.EventBus
import io.reactivex.rxjava3.core.Observable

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
    private val bus = EventBus<ActivityEvent>()

    val events: Observable<ActivityEvent>
        get() = bus.asObservable()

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
        bus.post(ActivityEvent.ActivityStopped(activity))
    }

    private fun emitStarted(activity: Activity?) {
        bus.post(ActivityEvent.ActivityStarted(activity))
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

    /**
     * Counts the app's activities from now on: the application calls this once, in onCreate, and
     * each activity's start and stop then reaches [onActivityStarted] and [onActivityStopped].
     */
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                this@ActivityTracker.onActivityStarted(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                this@ActivityTracker.onActivityStopped(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
