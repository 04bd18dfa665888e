// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central serves only as an AAR. This build has no location service: the device's location is
// the fix set on this machine ("latitude,longitude" in the system property location.fix or the
// environment variable LOCATION_FIX), and none is known when neither is set; no updates come.
package com.google.android.gms.location

import android.location.Location
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

/** Gives the device location: the machine's set fix, if any. */
class FusedLocationProviderClient internal constructor() {

    /** The last known location: a task that succeeds with the set fix (null when none is set). */
    val lastLocation: Task<Location>
        get() = Task.forResult(settingFix())

    /** A fresh location: a task that succeeds with the set fix (null when none is set). */
    @Suppress("UNUSED_PARAMETER")
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken): Task<Location> =
        Task.forResult(settingFix())

    /** Fails: there is no location service to send updates to [callback]. */
    @Suppress("UNUSED_PARAMETER")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> =
        Task.forException(ApiException("Location updates are unavailable: no location service ($request)"))

    /** Succeeds: no updates were ever registered, so there are none to remove. */
    @Suppress("UNUSED_PARAMETER")
    fun removeLocationUpdates(callback: LocationCallback): Task<Void> = Task.forResult(null)

    internal companion object {
        /** The fix set on this machine ("latitude,longitude"), or null when none is set or it can't be read. */
        fun settingFix(): Location? {
            val (lat, lon) = (System.getProperty("location.fix") ?: System.getenv("LOCATION_FIX"))
                ?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 } ?: return null
            return Location("fused").apply { latitude = lat; longitude = lon }
        }
    }
}
