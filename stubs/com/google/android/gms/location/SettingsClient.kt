// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central serves only as an AAR. This build has no location service.
package com.google.android.gms.location

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

/** Checks whether the device settings allow location requests. */
class SettingsClient internal constructor() {

    /**
     * Fails, without a resolution the user could start: there is no location service whose
     * settings could satisfy [request].
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
        Task.forException(ApiException("Location settings cannot be met, no location service: $request"))
}
