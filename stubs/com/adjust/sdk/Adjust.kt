// Stand-in for the Adjust attribution SDK (com.adjust.sdk:adjust-android), which Maven Central
// serves only as an AAR. No event is sent.
package com.adjust.sdk

import android.util.Log

/** Tracks attribution events; here they only go to the debug log. */
object Adjust {
    private const val TAG = "Adjust"

    /** Drops [event]: this build has no attribution service. */
    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        Log.d(TAG, "Event ${event.eventToken} not sent: no attribution service")
    }
}
