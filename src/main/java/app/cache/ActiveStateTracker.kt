package app.cache

import android.os.SystemClock

/**
 * Tracks whether a view is active (on screen in front of the reader) and tells [listener] how long
 * each active stretch lasted when it ends.
 */
class ActiveStateTracker(private val listener: Listener, private val clock: () -> Long = SystemClock::elapsedRealtime) {

    /** Gets the length, in milliseconds, of each active stretch when it ends. */
    interface Listener {
        fun onTimeChanged(delta: Long)
    }

    var isActive: Boolean = false
        private set
    private var activeSince = 0L

    /** Marks the view active or not; setting the same state again changes nothing. */
    fun setActive(active: Boolean) {
        if (active == isActive) return
        isActive = active
        if (active) {
            activeSince = clock()
        } else {
            listener.onTimeChanged(clock() - activeSince)
        }
    }
}
