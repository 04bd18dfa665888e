/*
 * Builds a radio list of day/night theme modes and applies the tapped mode through
 * DayNightManager, unchecking the previous row by hand.
 */
package settings2

import android.os.Build
import android.os.Bundle

import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import flipboard.preference.RadioButtonPreference

import app.cache.DayNightManager

/**
 * One radio entry per DayNightMode, with the entry matching DayNightManager.getMode2() checked at build
 * time.
 */
class ThemeFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        val currentMode = DayNightManager.getMode2()
        // Stays null if the current mode was filtered out on this device, in which case the first
        // tap only records the new row.
        var currentCheckedPreference: Preference? = null

        DayNightManager.DayNightMode.values().forEach { mode ->
            if (!mode.requiresApi29 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                val theme = RadioButtonPreference(context)
                with(theme) {
                    setTitle(mode.displayNameResId)
                    isChecked = (mode == currentMode)
                    if (isChecked) {
                        currentCheckedPreference = theme
                    }
                    setOnPreferenceClickListener {
                        if (currentCheckedPreference != theme) {
                            (currentCheckedPreference as? CheckBoxPreference)?.isChecked = false
                            currentCheckedPreference = theme
                        }
                        // Tapping the row that is already active leaves the mode untouched.
                        if (DayNightManager.getMode2() != mode) {
                            DayNightManager.setMode(mode)
                        }
                        true
                    }
                    isIconSpaceReserved = false
                }
                screen.addPreference(theme)
            }
        }
        preferenceScreen = screen
    }
}
