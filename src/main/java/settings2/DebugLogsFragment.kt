/*
 * Lists every logger name in sorted order, with one switch per logger. Each switch writes straight
 * to that Logger's isEnabled flag, not to preferences.
 */
package settings2

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.cache.Logger

/** Internal tools: one switch per logger of the app, turning its log lines on or off. */
class DebugLogsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            Logger.loggerNames.sorted().forEach { name ->
                val logger = Logger.getLogger(name)
                addPreference(SwitchPreferenceCompat(context).apply {
                    title = name
                    // Nothing is stored: the switch starts from the logger's current state, and
                    // its listener changes that state.
                    isPersistent = false
                    isChecked = logger.isEnabled
                    isIconSpaceReserved = false
                    setOnPreferenceChangeListener { _, enabled ->
                        logger.isEnabled = enabled == true
                        true
                    }
                })
            }
        }
    }
}
