/*
 * Builds a screen in code with one switch, stored in the app's shared preferences file under
 * pref_key_use_alternate_ad_key.
 */
package settings2

import android.os.Bundle
import androidx.preference.SwitchPreferenceCompat
import androidx.preference.PreferenceFragmentCompat
import flipboard.service.AppPreferences
import res.StringResources

/** Internal tools for ads: whether the ad registry's alternate key is used. */
class AdsSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This must be set before the screen is built, so the switch reads and writes the app's
        // preferences file rather than the default one.
        preferenceManager.sharedPreferencesName = AppPreferences.FILE_NAME
        val context = requireContext()
        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            addPreference(SwitchPreferenceCompat(context).apply {
                // Read by FlipboardManager.useAlternateAdKey().
                key = "pref_key_use_alternate_ad_key"
                setTitle(StringResources.ads_use_alternate_key)
                // The switch is off until the user turns it on. The default is written only when
                // no value is stored yet.
                setDefaultValue(false)
                isIconSpaceReserved = false
            })
        }
    }
}
