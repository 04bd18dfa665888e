package app.di

import events.EventBus

/**
 * The reader's choice about the sale of their data (CCPA). The consent SDK is not part of the app,
 * so no choice is ever awaited; [eventBus] tells when one is made.
 */
object ConsentManager {
    val eventBus = EventBus<Boolean>()

    /** Ads wait while the reader's choice is being asked for. */
    fun shouldWaitForConsent(): Boolean = false

    private const val KEY_CCPA_OVERRIDE = "pref_key_override_enable_ccpa_consent"
    private const val KEY_CCPA_OPTED_OUT = "pref_key_ccpa_opted_out"

    /** How the internal tools override whether the sale-of-data choice (CCPA) applies. */
    enum class ConsentOverride(val displayName: String) {
        NO_OVERRIDE("(No override)"),
        FORCE_ENABLE("Force enable"),
        FORCE_DISABLE("Force disable")
    }

    /**
     * Whether the reader is asked about the sale of their data: only when the internal tools force
     * it, as no consent service tells the app where the reader is.
     */
    val isCcpaApplies: Boolean
        get() = flipboard.service.AppPreferences.getSharedPreferences().getString(KEY_CCPA_OVERRIDE, null)
            ?.toIntOrNull() == ConsentOverride.FORCE_ENABLE.ordinal

    /** Whether the reader opted out of the sale of their data. */
    val isOptedOut: Boolean
        get() = flipboard.service.AppPreferences.secondaryPreferences().getBoolean(KEY_CCPA_OPTED_OUT, false)

    /**
     * Shows the reader's sale-of-data choice (when it applies) as a dialog; a change is saved and
     * posted on [eventBus].
     */
    fun tryShowPrivacyManager(activity: flipboard.activities.FlipboardActivity) {
        if (!isCcpaApplies || !activity.isActive) return
        val choices = arrayOf(activity.getString(res.StringResources.settings_privacy_manager_ccpa))
        val checked = booleanArrayOf(isOptedOut)
        com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
            .setTitle(res.StringResources.settings_privacy_manager_ccpa)
            .setMultiChoiceItems(choices, checked) { _, _, isChecked -> checked[0] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                flipboard.service.AppPreferences.secondaryPreferences().edit().putBoolean(KEY_CCPA_OPTED_OUT, checked[0]).apply()
                eventBus.post(checked[0])
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Removes the reader's sale-of-data choice and the consent strings kept for it. */
    fun clearConsentPrefs(context: android.content.Context) {
        val preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit().remove(KEY_CCPA_OPTED_OUT).remove("IABUSPrivacy_String")
        preferences.all.keys.filter { it.startsWith("sp.ccpa.") }.forEach { editor.remove(it) }
        editor.apply()
    }
}
