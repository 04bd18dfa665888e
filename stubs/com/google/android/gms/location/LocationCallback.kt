// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central serves only as an AAR.
package com.google.android.gms.location

/** Receives location updates; the stand-in client delivers none. */
abstract class LocationCallback {
    /** Called with each batch of updates. */
    open fun onLocationResult(locationResult: LocationResult) {}
}
