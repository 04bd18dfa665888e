// Stand-in for Sourcepoint's GDPR consent library (obfuscated class j_2: the builder of c0_2),
// which Maven Central does not serve.
package com.sourcepoint.gdpr_cmplibrary

import android.app.Activity
import android.view.View

/**
 * Builds a consent library ([c0_2]) and takes its callbacks. The targeting parameter "GDPR" says
 * whether GDPR applies; the error callback ([E]) is kept but never called.
 */
class j_2 internal constructor(
    private val accountId: Int,
    private val propertyName: String,
    private val propertyId: Int,
    private val pmId: String,
    private val activity: Activity,
) {
    private val targetingParams = LinkedHashMap<String, String>()
    private var stagingCampaign = false
    private var messageLanguage: String? = null
    private var onConsentUiReady: ((View) -> Unit)? = null
    private var onConsentUiFinished: ((View) -> Unit)? = null
    private var onConsentReady: ((UserConsent) -> Unit)? = null
    private var onError: ((ConsentLibException) -> Unit)? = null

    /** Language of the consent message (a language code). */
    fun A(language: String?): j_2 {
        messageLanguage = language
        return this
    }

    /** Called with the consent held once a consent run ends. */
    fun B(callback: (consent: UserConsent) -> Unit): j_2 {
        onConsentReady = callback
        return this
    }

    /** Called when the consent UI is closed. */
    fun C(callback: (view: View) -> Unit): j_2 {
        onConsentUiFinished = callback
        return this
    }

    /** Called with the consent UI's view when it is ready to be shown. */
    fun D(callback: (view: View) -> Unit): j_2 {
        onConsentUiReady = callback
        return this
    }

    /** Called when the consent run fails. */
    fun E(callback: (error: ConsentLibException) -> Unit): j_2 {
        onError = callback
        return this
    }

    /** Whether the staging campaign is used. */
    fun F(staging: Boolean): j_2 {
        stagingCampaign = staging
        return this
    }

    /** Adds a targeting parameter, which picks the campaign. */
    fun H(key: String, value: String): j_2 {
        targetingParams[key] = value
        return this
    }

    /** Builds the consent library. */
    fun h(): c0_2 = c0_2(activity, targetingParams["GDPR"] == "True", stagingCampaign, propertyId, onConsentUiReady, onConsentUiFinished, onConsentReady)
}
