// Stand-in for Google Play services (com.google.android.gms:play-services-base), which Maven Central
// serves only as an AAR.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.IntentSender

/**
 * A failure that the user could resolve in a system dialog. The stand-in clients never offer a
 * resolution, so none is ever made; the code only tests for it.
 */
class ResolvableApiException private constructor(message: String) : ApiException(message) {

    /** Would start the resolution dialog; there is none to start. */
    @Suppress("UNUSED_PARAMETER")
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        throw IntentSender.SendIntentException("No resolution is available: $message")
    }
}
