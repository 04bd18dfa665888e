// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central serves only as an AAR. This build has no location service: no location is known
// and no updates come.
package com.google.android.gms.location

import android.location.Location
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

/** Gives the device location. Without a location service it never knows one. */
class FusedLocationProviderClient internal constructor() {

    /** The last known location: a task that succeeds with null, as none is known. */
    val lastLocation: Task<Location>
        get() = Task.forResult(null)

    /** A fresh location: a task that succeeds with null, as none can be found. */
    @Suppress("UNUSED_PARAMETER")
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken): Task<Location> =
        Task.forResult(null)

    /** Fails: there is no location service to send updates to [callback]. */
    @Suppress("UNUSED_PARAMETER")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> =
        Task.forException(ApiException("Location updates are unavailable: no location service ($request)"))

    /** Succeeds: no updates were ever registered, so there are none to remove. */
    @Suppress("UNUSED_PARAMETER")
    fun removeLocationUpdates(callback: LocationCallback): Task<Void> = Task.forResult(null)
}
