// Stand-in for Google Play services (com.google.android.gms:play-services-base), which Maven Central
// serves only as an AAR.
package com.google.android.gms.common.api

/** A Play services call failed. */
open class ApiException(message: String) : Exception(message)
