// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central serves only as an AAR.
package com.google.android.gms.location

/** The result of a settings check that passed. */
class LocationSettingsResponse internal constructor()
