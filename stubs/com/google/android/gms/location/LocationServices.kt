// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central serves only as an AAR.
package com.google.android.gms.location

import android.content.Context

/** Entry point to the location clients. */
object LocationServices {

    /** The client for the device location. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = FusedLocationProviderClient()

    /** The client for location settings checks. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getSettingsClient(context: Context): SettingsClient = SettingsClient()
}
