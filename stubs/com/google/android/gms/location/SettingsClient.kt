// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which
// Maven Central serves only as an AAR. This build has no location service: the settings are met when
// this machine sets a fix (see FusedLocationProviderClient).
package com.google.android.gms.location

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

/** Checks whether the device settings allow location requests. */
class SettingsClient internal constructor() {

    /**
     * Succeeds when this machine sets a fix; else fails, without a resolution the user could
     * start: there is no location service whose settings could satisfy [request].
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
        if (FusedLocationProviderClient.settingFix() != null) Task.forResult(LocationSettingsResponse())
        else Task.forException(ApiException("Location settings cannot be met, no location service: $request"))
}
