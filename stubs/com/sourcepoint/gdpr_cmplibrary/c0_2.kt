// Stand-in for Sourcepoint's GDPR consent library (obfuscated class c0_2: the consent library
// built by j_2), which Maven Central does not serve. Like the library it keeps the consent in the
// default preferences (IABTCF_ keys and sp.gdpr.euconsent). Where the app's targeting says GDPR
// applies, it shows its own message (accept or reject all purposes) when no consent is held yet,
// and the same choice as its privacy manager; the answer is stored and handed on.
package com.sourcepoint.gdpr_cmplibrary

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.preference.PreferenceManager

/**
 * A consent library built by [j_2]. The consent-ready callback is called on the main thread with
 * the consent held: empty where GDPR doesn't apply.
 */
class c0_2 internal constructor(
    private val activity: Activity,
    private val gdprApplies: Boolean,
    private val staging: Boolean,
    private val propertyId: Int,
    private val onConsentUiReady: ((View) -> Unit)?,
    private val onConsentUiFinished: ((View) -> Unit)?,
    private val onConsentReady: ((UserConsent) -> Unit)?,
) {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(activity)

    /** Runs the consent flow: shows the consent message when GDPR applies and no consent is held. */
    fun V() = if (gdprApplies && !prefs.contains(TC_STRING)) showChoice() else reportConsent()

    /** Shows the privacy manager, where the user can change the consent given. */
    fun d0() = if (gdprApplies) showChoice() else reportConsent()

    private fun showChoice() {
        val view = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        for ((label, accepted) in listOf("Accept all" to true, "Reject all" to false)) {
            view.addView(Button(activity).apply {
                text = label
                setOnClickListener {
                    store(accepted)
                    onConsentUiFinished?.invoke(view)
                    reportConsent()
                }
            })
        }
        Handler(activity.mainLooper).post { onConsentUiReady?.invoke(view) }
    }

    private fun store(accepted: Boolean) {
        val purposes = (if (accepted) "1" else "0").repeat(10)
        val consent = "${if (staging) "staging" else "public"}.$propertyId.$purposes.${System.currentTimeMillis()}"
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", purposes)
            .putString(TC_STRING, consent).putString("sp.gdpr.euconsent", consent).apply()
    }

    private fun reportConsent() {
        val callback = onConsentReady ?: return
        val held = if (gdprApplies) prefs.all.filterKeys { it.startsWith("IABTCF_") } else emptyMap()
        Handler(activity.mainLooper).post { callback(UserConsent(f = held[TC_STRING] as String?, g = held)) }
    }

    companion object {
        private const val TC_STRING = "IABTCF_TCString"

        /**
         * A builder for the given account, property and privacy manager, run in [activity]. The
         * ids are only kept by the builder: no service is asked.
         */
        @JvmStatic
        fun K(accountId: Int, propertyName: String, propertyId: Int, pmId: String, activity: Activity): j_2 =
            j_2(accountId, propertyName, propertyId, pmId, activity)
    }
}
