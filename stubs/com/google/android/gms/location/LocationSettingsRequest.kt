// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central serves only as an AAR.
package com.google.android.gms.location

/** The location requests whose device settings are to be checked. */
class LocationSettingsRequest private constructor(private val locationRequests: List<LocationRequest>) {

    override fun toString(): String = "LocationSettingsRequest$locationRequests"

    /** Collects the requests to check. */
    class Builder {
        private val locationRequests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest): Builder {
            locationRequests.add(request)
            return this
        }

        fun build(): LocationSettingsRequest = LocationSettingsRequest(locationRequests.toList())
    }
}
