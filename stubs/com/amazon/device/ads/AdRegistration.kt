// Stand-in for Amazon Publisher Services ads (com.amazon.android:aps-sdk), which Maven Central does
// not serve. The settings are kept; no ads are requested.
package com.amazon.device.ads

import android.content.Context

/** Registers the app with the ad service and holds the MRAID settings. */
class AdRegistration private constructor(val appKey: String) {
    companion object {
        @Volatile
        private var registration: AdRegistration? = null

        @Volatile
        private var mraidVersions: List<String> = emptyList()

        @Volatile
        private var mraidPolicy: MRAIDPolicy? = null

        /** Registers the app key; a later call with another key replaces the registration. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(appKey: String, context: Context): AdRegistration {
            val current = registration
            if (current != null && current.appKey == appKey) return current
            return AdRegistration(appKey).also { registration = it }
        }

        /** The MRAID versions that the app's ad views support. */
        @JvmStatic
        fun setMRAIDSupportedVersions(versions: Array<String>) {
            mraidVersions = versions.toList()
        }

        /** How MRAID ads are rendered. */
        @JvmStatic
        fun setMRAIDPolicy(policy: MRAIDPolicy) {
            mraidPolicy = policy
        }
    }
}
