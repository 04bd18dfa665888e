// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central serves only as an AAR.
package com.google.android.gms.location

import android.location.Location

/**
 * A batch of location updates. The stand-in client delivers no updates, so none is ever made.
 */
class LocationResult private constructor(val lastLocation: Location?)
