// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central serves only as an AAR.
package com.google.android.gms.location

/** How often and how precisely location updates are wanted. */
class LocationRequest private constructor() {
    private var intervalMillis = 60 * 60 * 1000L
    private var fastestIntervalMillis = intervalMillis / 6
    private var priority = PRIORITY_BALANCED_POWER_ACCURACY

    /** The wanted time between updates. */
    fun setInterval(millis: Long): LocationRequest {
        intervalMillis = millis
        return this
    }

    /** The shortest time between updates that the app accepts. */
    fun setFastestInterval(millis: Long): LocationRequest {
        fastestIntervalMillis = millis
        return this
    }

    /** The wanted precision, one of the PRIORITY_ constants. */
    fun setPriority(priority: Int): LocationRequest {
        this.priority = priority
        return this
    }

    override fun toString(): String =
        "LocationRequest(interval=$intervalMillis, fastestInterval=$fastestIntervalMillis, priority=$priority)"

    companion object {
        /** About city-block precision. */
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        /** A request with the default settings. */
        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
