/*
 * Stores the chosen day/night theme as an enum ordinal in shared preferences and applies it
 * through AppCompatDelegate. setMode saves and applies in one step, while applyMode re-reads the
 * stored choice.
 */
package app.cache

import android.os.Build
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import flipboard.service.sharedPreferences
import resources.R

object DayNightManager {
    enum class DayNightMode(
        @StringRes val displayNameResId: Int,
        val mode: Int,
        val requiresApi29: Boolean
    ) {
        SYSTEM(R.string.pref_values_theme_system, MODE_NIGHT_FOLLOW_SYSTEM, true),
        LIGHT(R.string.pref_values_theme_light, MODE_NIGHT_NO, false),
        DARK(R.string.pref_values_theme_dark, MODE_NIGHT_YES, false)
    }

    fun getMode2(): DayNightMode {
        val defIndex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) DayNightMode.SYSTEM else DayNightMode.LIGHT
        // The default is SYSTEM on Android 10 and above and LIGHT below. Because the ordinal is
        // what gets stored, reordering the enum changes what saved values mean.
        return DayNightMode.values()[sharedPreferences.getInt("pref_key_day_night_mode", defIndex.ordinal)]
    }

    fun setMode(value: DayNightMode) {
        sharedPreferences
            .edit()
            .putInt("pref_key_day_night_mode", value.ordinal)
            .apply()

        applyMode()
    }

    /**
     * Reads preferences each time, so it reflects the last setMode call.
     */
    fun applyMode() {
        AppCompatDelegate.setDefaultNightMode(getMode2().mode)
    }
}
