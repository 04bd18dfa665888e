package app.analytics

import android.util.Log

/**
 * Collects the chat's analytics events in memory, oldest first, up to [capacity] of them (older
 * ones drop out), and logs each one. Nothing uploads them here.
 */
class AnalyticsManager(private val capacity: Int = 100) {
    private val events = ArrayDeque<Pair<AnalyticsEventType, Map<String, Any>>>()

    /** Records [type] with its [data]. */
    @Synchronized
    fun pushEvent(type: AnalyticsEventType, data: Map<String, Any>) {
        events.addLast(type to HashMap(data))
        while (events.size > capacity) events.removeFirst()
        Log.d("ChatSdk_Analytics", "${type.key} $data")
    }

    /** The events held, oldest first. */
    @Synchronized
    fun events(): List<Pair<AnalyticsEventType, Map<String, Any>>> = events.toList()
}
