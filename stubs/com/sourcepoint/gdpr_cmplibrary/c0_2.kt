// Stand-in for Sourcepoint's GDPR consent library (obfuscated class c0_2: the consent library
// built by j_2), which Maven Central does not serve. It shows no consent message and stores no
// consent: each run reports at once that no consent is held.
package com.sourcepoint.gdpr_cmplibrary

import android.app.Activity
import android.os.Handler

/**
 * A consent library built by [j_2]. Neither [V] nor [d0] shows any UI; both call the
 * consent-ready callback on the main thread with an empty [UserConsent], which ends the caller's
 * loading state as a finished consent run would.
 */
class c0_2 internal constructor(
    private val activity: Activity,
    private val onConsentReady: ((UserConsent) -> Unit)?,
) {
    /** Runs the consent flow (loads and shows the consent message when one is due). */
    fun V() {
        reportNoConsent()
    }

    /** Shows the privacy manager, where the user can change the consent given. */
    fun d0() {
        reportNoConsent()
    }

    private fun reportNoConsent() {
        val callback = onConsentReady ?: return
        Handler(activity.mainLooper).post { callback(UserConsent(f = null, g = emptyMap())) }
    }

    companion object {
        /**
         * A builder for the given account, property and privacy manager, run in [activity]. The
         * ids are only kept by the builder: no service is asked.
         */
        @JvmStatic
        fun K(accountId: Int, propertyName: String, propertyId: Int, pmId: String, activity: Activity): j_2 =
            j_2(accountId, propertyName, propertyId, pmId, activity)
    }
}
