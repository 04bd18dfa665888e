/*
 * Builds a screen of experimental checkboxes, each saved under a fixed key with a default of
 * false, and exposes companion getters that read those keys through AppPreferences for the rest of
 * the app. Each key string appears twice, once on its checkbox and once in its getter. Renaming
 * one without the other leaves the getter reading its false fallback. Only the snap-scrolling
 * entry reacts to a change, by showing a toast.
 */
package settings2

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import flipboard.gui.ToastHelper
import flipboard.service.AppPreferences

class ExperimentalSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before any preference is created so that every checkbox below reads and writes this
        // named file rather than the default one.
        preferenceManager.setSharedPreferencesName("flipboard_settings")

        val context = requireContext()

        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            addPreference(CheckBoxPreference(context).apply {
                key = "pref_key_allow_web_view_force_dark_mode"
                title = "Allow WebView force dark mode"
                // The default only applies until the user first toggles the entry; the getters
                // apply their own false fallback independently.
                setDefaultValue(false)
            })

            addPreference(CheckBoxPreference(context).apply {
                key = "pref_key_use_chrome_custom_tabs"
                title = "Use Chrome Custom Tabs"
                setDefaultValue(false)
            })

            addPreference(CheckBoxPreference(context).apply {
                key = "pref_key_always_allow_rotation"
                title = "Always allow rotation"
                setDefaultValue(false)
            })

            addPreference(CheckBoxPreference(context).apply {
                key = "pref_key_enable_ngl_snap_scrolling"
                title = "Enable NGL snap-scrolling"
                setDefaultValue(false)
                // newValue is compared with true, so any value other than Boolean true reports
                // disabled; returning true lets the new value be saved.
                setOnPreferenceChangeListener { _, newValue ->
                    ToastHelper.show(context, "NGL snap-scrolling ${if (newValue == true) "enabled" else "disabled"}")
                    true
                }
            })

            addPreference(CheckBoxPreference(context).apply {
                key = "pref_key_enable_venetia_comments_drawer"
                title = "Enable new Venetia Comments Drawer"
                setDefaultValue(false)
            })

            addPreference(CheckBoxPreference(context).apply {
                key = "pref_key_enable_new_magazine_creation"
                title = "Enable New Magazine Create/Edit"
                setDefaultValue(false)
            })

            addPreference(CheckBoxPreference(context).apply {
                key = "pref_key_enable_magazine_compose_flow"
                title = "Enable New Magazine Compose Flow"
                setDefaultValue(false)
            })

            addPreference(CheckBoxPreference(context).apply {
                key = "pref_key_enable_magazine_reflip_flow"
                title = "Enable new Magazine Re-Flip Flow"
                setDefaultValue(false)
            })
        }
    }

    /**
     * Each getter reads its key on every call, so a toggle shows up the next time a caller asks.
     */
    companion object FeatureFlags {
        /**
         * A missing key yields false, matching the checkbox default.
         */
        fun isAlwaysAllowRotation() = AppPreferences.getPreferences().getBoolean("pref_key_always_allow_rotation", false)

        fun isNewMagazineCreationEnabled(): Boolean {
            return AppPreferences.getPreferences().getBoolean("pref_key_enable_new_magazine_creation", false)
        }

        fun isMagazineComposeFlowEnabled(): Boolean {
            return AppPreferences.getPreferences().getBoolean("pref_key_enable_magazine_compose_flow", false)
        }

        fun isMagazineReflipFlowEnabled(): Boolean {
            return AppPreferences.getPreferences().getBoolean("pref_key_enable_magazine_reflip_flow", false)
        }

        fun isVenetiaCommentsDrawerEnabled(): Boolean {
            return AppPreferences.getPreferences().getBoolean("pref_key_enable_venetia_comments_drawer", false)
        }

        fun isNglSnapScrollingEnabled(): Boolean {
            return AppPreferences.getPreferences().getBoolean("pref_key_enable_ngl_snap_scrolling", false)
        }

        /** Comments open in the new drawer (the bottom sheet) rather than their own screen. */
        fun useNewCommentary(): Boolean = isVenetiaCommentsDrawerEnabled()

        /** Making a magazine opens the new create dialog rather than its own screen. */
        fun isGalleNexDialogEnabled(): Boolean = isNewMagazineCreationEnabled()
    }
}
