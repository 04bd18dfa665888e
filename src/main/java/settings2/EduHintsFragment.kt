/*
 * Builds one switch per HINTS entry, stored in the app's preferences under that hint's key. A last
 * entry resets every switch to on and shows a toast.
 */
package settings2

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import flipboard.gui.ToastHelper
import flipboard.service.AppPreferences
import res.StringResources

/** Internal tools for the app's hints: each hint's "still to show" switch, and a reset of all. */
class EduHintsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.sharedPreferencesName = AppPreferences.FILE_NAME
        val context = requireContext()
        // The switches are created first and kept in a list, so the reset click below can reach
        // them.
        val switches = HINTS.map { (key, title) ->
            SwitchPreferenceCompat(context).apply {
                this.key = key
                this.title = title
                // Each switch starts on while nothing is stored for its key.
                setDefaultValue(true)
                isIconSpaceReserved = false
            }
        }
        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            switches.forEach { addPreference(it) }
            addPreference(Preference(context).apply {
                setTitle(StringResources.edu_hints_reset)
                isIconSpaceReserved = false
                setOnPreferenceClickListener {
                    // Setting isChecked on a persistent switch also writes true to its key, so the
                    // reset is saved at once without reopening the screen.
                    switches.forEach { it.isChecked = true }
                    ToastHelper.show(context, context.getString(StringResources.edu_hints_reset_done))
                    true
                }
            })
        }
    }

    companion object {
        /** The hints that are shown once, by settings key. */
        private val HINTS = listOf(
            "pref_key_show_discovery_unread_indicator_once_explore_spotlight" to "Explore tab spotlight"
        )
    }
}
