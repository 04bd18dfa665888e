package flipboard.service

import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/** The preference files that the consent code reads, by what they hold. */
object AppContext {
    /** The app's settings file, where the settings and internal tools screens write. */
    @JvmStatic
    fun getDefaultPrefs(): SharedPreferences = AppPreferences.getSharedPreferences()

    /** The Android default preferences, where the consent library keeps the consent it got (sp.gdpr.*, IABTCF_*). */
    @JvmStatic
    fun getConsentPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(FlipboardManager.instance.context)
}
