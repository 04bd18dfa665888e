/*
 * Runs the GDPR consent flow through the Sourcepoint library and shares the result with the rest
 * of the app. loadConsentData and showPrivacyManagerIfNeeded each build a new consent manager
 * through buildConsentManager. Its callbacks show the consent view as a bottom sheet on tablets or
 * a full-screen dialog elsewhere. They then store whether GDPR applies and the consent string,
 * push both to InMobi, and publish the string on consentStringSubject. State is kept in this
 * object's fields and in one consent preference, and repeated requests are filtered by
 * consentDialogShown, loadingSourcepoint and privacyManagerShowing.
 */
package app.di

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.cache.Logger
import app.cache.logToServer
import app.dialog.DialogListener
import com.inmobi.sdk.InMobiSdk
import com.sourcepoint.gdpr_cmplibrary.c0_2
import com.sourcepoint.gdpr_cmplibrary.j_2
import events.EventBus
import flipboard.activities.FlipboardActivity
import flipboard.gui.DismissibleBottomSheetDialog
import flipboard.service.AppContext
import flipboard.service.ConfigLoader
import flipboard.service.FlipboardManager
import org.json.JSONObject
import res.StyleResources
import util.ContextUtils

object GdprManager {
    private val logger = Logger.getOrCreate("gdpr_manager")

    /**
     * Keeps track of whether the Gdpr Consent message UI was displayed to the user.
     */
    private var consentDialogShown: Boolean = false
    /**
     * Holds the consent string from the last consent result; it changes only when GDPR applies and
     * is null until then.
     */
    private var gdprString: String? = null
    /**
     * Set from each consent result and false until the first one arrives, which keeps
     * showPrivacyManagerIfNeeded from doing anything before then.
     */
    private var gdprApplies: Boolean = false
    /**
     * True from the start of a load until the consent or error callback runs, or until the
     * UI-ready callback finds the activity inactive; while true, further loads are refused.
     */
    private var loadingSourcepoint = false

    /**
     * Set when the privacy manager is requested and cleared on the dismiss, finish, consent and
     * error paths, so a second request is ignored while one is open.
     */
    private var privacyManagerShowing: Boolean = false

    /**
     * Receives the consent string after each consent result, or an empty string when none is
     * stored.
     */
    private val consentStringSubject = EventBus<String>()


    /**
     * Shows the loading indicator, picks one of two property configurations, and attaches the
     * callbacks. Both dialog variables are captured by the callbacks, so the finish callback can
     * dismiss whichever one the UI-ready callback created. showGdprPrivacyManager only changes
     * whether the tablet sheet can be cancelled.
     */
    private fun buildConsentManager(activity: FlipboardActivity, showGdprPrivacyManager: Boolean = false):
            c0_2  {
        activity.getLoadingState().setVisible(true).commit()
        var gdprConsentBottomSheetDialog: DismissibleBottomSheetDialog? = null
        var gdprConsentMessageDialog: SearchBus? = null

        // Briefing mode selects the alternate property name and id placeholders; the first numeric
        // argument is the same in both branches.
        val consentManager: j_2 = if (FlipboardManager.instance.isRunningInBriefing()) {
            c0_2.K(
                1142,
                "SOURCEPOINT_ALT_PROPERTY_NAME",
                9347,
                "SOURCEPOINT_ALT_PM_ID",
                activity,
            )
        } else {
            c0_2.K(
                1142,
                "SOURCEPOINT_PROPERTY_NAME",
                6368,
                "SOURCEPOINT_PM_ID",
                activity,
            )
        }

        consentManager.H("GDPR", "True")
        // The staging-environment preference is read from default prefs and is false when unset.
        consentManager.F(AppContext.getDefaultPrefs().getBoolean("pref_key_use_gdpr_staging_environment", false))

        // This callback hides the loading indicator first and shows consentView only if the
        // activity is still active.
        consentManager.D { consentView: View ->
            logger.debug { "(GDPR) onConsentUIReady" }
            activity.hideLoading()
            // If the activity is no longer active, nothing is shown and the flags are cleared so a
            // later request can try again.
            if (!activity.isActive) {
                privacyManagerShowing = false
                loadingSourcepoint = false
            } else {
                // Don't show the message UI twice for the same gdpr data
                consentDialogShown = true
                // On tablets the view and the peek height both take the root view's current
                // height, so the whole sheet is visible at once, and swiping or touching outside
                // cannot close it.
                if (FlipboardManager.instance.isTablet) {
                    val rootView: View = activity.rootView
                    val height: Int = rootView.height
                    consentView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height
                    )
                    consentView.setBackgroundColor(Color.TRANSPARENT)
                    val bottomSheetDialog = DismissibleBottomSheetDialog(activity, StyleResources.bottomSheetDialogTheme)
                    bottomSheetDialog.setContentView(consentView)
                    bottomSheetDialog.setSwipeDismissable(false)
                    bottomSheetDialog.setCanceledOnTouchOutside(false)
                    // Only the privacy-manager flow lets the sheet be cancelled; the first consent
                    // message has to be answered.
                    bottomSheetDialog.setCancelable(showGdprPrivacyManager)
                    bottomSheetDialog.getBehavior().setPeekHeight(activity.rootView.height)
                    // However the sheet is dismissed, onDialogDismissed clears
                    // privacyManagerShowing.
                    bottomSheetDialog.setOnDismissListener { dialog: DialogInterface ->
                        onDialogDismissed(
                            dialog
                        )
                    }
                    bottomSheetDialog.show()
                    gdprConsentBottomSheetDialog = bottomSheetDialog
                } else {
                    // On phones the view fills the SearchBus dialog, which cannot be cancelled;
                    // its listener clears privacyManagerShowing when the dialog is dismissed.
                    consentView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    consentView.setBackgroundColor(Color.TRANSPARENT)
                    val messageDialog = SearchBus(consentView)
                    messageDialog.setCancelable(false)
                    messageDialog.setPersistent(false)
                    messageDialog.setListener(object : DialogListener() {
                        override fun onDismiss(dialog: DialogFragment) {
                            privacyManagerShowing = false
                        }
                    })
                    messageDialog.show(activity.getSupportFragmentManager(), "gdpr_manager")
                    gdprConsentMessageDialog = messageDialog
                }
            }
        }
        // Only one of the two captured dialogs is non-null, so only that one is dismissed here.
        consentManager.C { view: View ->
            logger.log("(GDPR) onConsentUIFinished")
            privacyManagerShowing = false
            gdprConsentBottomSheetDialog?.dismiss()
            gdprConsentMessageDialog?.dismiss()
        }
        // Hides the loading indicator and clears both flags, so later loads or privacy-manager
        // requests are allowed again.
        consentManager.B { consent ->
            activity.hideLoading()

            privacyManagerShowing = false
            loadingSourcepoint = false

            // This is true only when the IABTCF_gdprApplies entry equals the Int 1; a missing
            // entry or one of another type gives false.
            gdprApplies = consent.g["IABTCF_gdprApplies"] == 1
            // The retrieved flag is written whether or not GDPR applies, before gdprString
            // changes.
            setConsentRetrieved(consent.f != null)
            if (gdprApplies)  {
                gdprString = consent.f
            }
            // InMobi is updated before subscribers are notified, so both see the same gdprString.
            updateInMobiConsent()
            consentStringSubject.publish(gdprString ?: "")
        }
        // The error callback clears the loading and showing flags so a later call can retry;
        // consentDialogShown keeps its value.
        consentManager.E { error ->
            activity.hideLoading()
            privacyManagerShowing = false
            loadingSourcepoint = false
            logToServer(error, "SourcePoint GDPR Library failed to load")
        }
        if (!FlipboardManager.instance.user.isConsentLanguageSet) {
            consentManager.A(FlipboardManager.instance.user.consentLanguage)
        }
        return consentManager.h()
    }


    /**
     * The override is stored as a string and compared by GdprOverride ordinal: "1" forces consent
     * on, "2" forces it off, and "0", a missing value or any other number falls back to the
     * negated disableConsentGDPR config value.
     */
    private fun isGdprEnabled(): Boolean {
        val overrideLow = ContextUtils.readString(
            AppContext.getDefaultPrefs(),
            "pref_key_override_enable_gdpr_consent")
        val override = Integer.parseInt(overrideLow ?: "0")
        return (if (override == GdprOverride.FORCE_ENABLE.ordinal) {
            true
        } else if (override == GdprOverride.FORCE_DISABLE.ordinal) {
            false
        } else {
            null
        }) ?: !ConfigLoader.getConfig().disableConsentGDPR
    }

    /**
     * A prompt is needed only when GDPR is enabled, no consent has been recorded, and a user is
     * logged in.
     */
    fun needsConsentPrompt(): Boolean {
        return isGdprEnabled()
                && !isConsentRetrieved()
                && FlipboardManager.instance.isLoggedIn
    }

    /**
     * isGdprEnabled compares stored values against ordinal, so reordering these entries would
     * change what existing stored overrides mean.
     */
    enum class GdprOverride(val displayName: String) {
        NO_OVERRIDE("(No override)"),
        FORCE_ENABLE("Force enable"),
        FORCE_DISABLE("Force disable");
    }

    /**
     * SharedPreferences.apply updates the in-memory value at once, so isConsentRetrieved sees the
     * change before the disk write finishes.
     */
    private fun setConsentRetrieved(value: Boolean) {
        val editor: SharedPreferences.Editor = AppContext.getConsentPrefs().edit()
        editor.putBoolean("pref_key_gdpr_consent_retrieved", value)
        editor.apply()
    }

    private fun updateInMobiConsent() {
        val consent = JSONObject()
        // gdpr_consent_available is true only for a non-blank string, while gdpr_consent is added
        // for any non-null string, including a blank one.
        consent.put("gdpr_consent_available", !gdprString.isNullOrBlank())
        consent.put("gdpr", if (gdprApplies) "1" else "0")
        if (gdprString != null) {
            consent.put("gdpr_consent", gdprString)
        }

        InMobiSdk.updateGDPRConsent(consent)
    }

    /**
     * Removes the sp.gdpr keys and every IABTCF_-prefixed key from the default prefs; the
     * retrieved flag in the consent prefs and the in-memory fields stay as they are.
     */
    fun clearConsentData(context: Context) {
        val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = defaultPrefs.edit()
        editor.remove("sp.gdpr.consentUUID")
        editor.remove("sp.gdpr.metaData")
        editor.remove("sp.gdpr.euconsent")
        editor.remove("sp.gdpr.authId")
        editor.remove("sp.gdpr.userConsent")
        editor.apply()
        val defaultPrefsMap = defaultPrefs.getAll()
        for (key in defaultPrefsMap.keys) {
            if (key.startsWith("IABTCF_")) {
                val editor = defaultPrefs.edit()
                editor.remove(key)
                editor.apply()
            }
        }
    }

    fun loadConsentData(
        activity: FlipboardActivity,
        forceUseConsentLibrary: Boolean = false
    ): Boolean {
        logger.debug { "(GDPR) [" + activity.localClassName + "] tryGetGdprConsentData, GDPR enabled: " + isGdprEnabled() +
                ", GDPR String: " + gdprString + ",  Newsapp uid: " + FlipboardManager.instance.isLoggedIn }
        // Only load Sourcepoint while the consent hasn't been retrieved yet (unless forced), and never
        // while the consent message UI was already shown or Sourcepoint is still loading.
        if (isGdprEnabled() && (forceUseConsentLibrary || !isConsentRetrieved())
            && !consentDialogShown && !loadingSourcepoint
        ) {
            // The flag is set before building the manager, so a second call that arrives before
            // any callback is refused.
            loadingSourcepoint = true
            logger.log("(GDPR) loading Sourcepoint")
            buildConsentManager(activity).V()
            // Returns true only when a load was started here; the result comes later through the
            // callbacks.
            return true


        }
        return false
    }


    fun showPrivacyManagerIfNeeded(activity: FlipboardActivity) {
        logger.log("(GDPR) [" + activity.localClassName + "] tryShowGdprPrivacyManager")
        // gdprApplies starts false, so this only acts after a consent result in the current
        // process has reported that GDPR applies.
        if (isGdprEnabled() && gdprApplies && !privacyManagerShowing) {
            privacyManagerShowing = true
            buildConsentManager(activity, showGdprPrivacyManager = true).d0()
        }
    }

    private fun onDialogDismissed(dialogInterface: DialogInterface) {
        privacyManagerShowing = false
    }

    /**
     * Reads the flag that setConsentRetrieved writes; it is false when the flag was never written.
     */
    private fun isConsentRetrieved(): Boolean {
        return AppContext.getConsentPrefs().getBoolean("pref_key_gdpr_consent_retrieved", false)
    }

    fun getConsentStringSubject(): EventBus<String> {
        // Returns the same bus instance on every call.
        return consentStringSubject
    }

    fun isGdprApplies(): Boolean {
        return gdprApplies
    }

    fun getGdprString(): String? {
        return gdprString
    }

    /** [loadConsentData] under the name the section screen calls. */
    fun showIfNeeded(activity: FlipboardActivity) = loadConsentData(activity)

    /** [isGdprApplies] as a property. */
    val isGdprApplies: Boolean
        @JvmName("gdprApplies") get() = gdprApplies
}
