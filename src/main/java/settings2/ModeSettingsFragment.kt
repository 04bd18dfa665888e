/*
 * Shows one radio entry per notification mode and checks the one whose key matches the mode string
 * stored in modeSettings. A click writes the chosen mode's key back. The companion repeats the
 * same lookup so other code can get the label of the current mode.
 */
package settings2

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.preference.PreferenceFragmentCompat
import flipboard.preference.RadioButtonPreference
import flipboard.service.FlipboardManager
import resources.StringResources

class ModeSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)

        // An unknown or missing stored mode falls back to Enabled, so exactly one entry starts
        // checked.
        val currentNotificationMode = NotificationMode.values().firstOrNull {
            it.key == FlipboardManager.instance.modeSettings.getMode()
        } ?: NotificationMode.Enabled

        var currentlyChecked: RadioButtonPreference? = null
        NotificationMode.values().forEach { notificationMode ->
            RadioButtonPreference(context).apply {
                setTitle(notificationMode.displayNameResId)
                isChecked = notificationMode == currentNotificationMode
                if (isChecked) {
                    currentlyChecked = this
                }
                isPersistent = false
                // Unlike the check bookkeeping, setMode runs on every click, including a click on
                // the entry already checked.
                setOnPreferenceClickListener {
                    if (currentlyChecked != this) {
                        currentlyChecked?.isChecked = false
                        currentlyChecked = this
                    }

                    FlipboardManager.instance.modeSettings.setMode(notificationMode.key)

                    true
                }

                screen.addPreference(this)
            }
        }

        preferenceScreen = screen
    }

    /**
     * Declaration order is the display order; key is the string kept by modeSettings.
     */
    private enum class NotificationMode(val key: String, @StringRes val displayNameResId: Int) {
        Enabled("enabled", StringResources.mode_enabled),
        OnDemandVideoOnly("ondemand_video_only", StringResources.mode_ondemand_video_only),
        OnDemand("ondemand", StringResources.mode_ondemand),
        Disabled("disabled", StringResources.mode_disabled)
    }

    companion object ModeHelper {
        /**
         * Returns Enabled's label when the stored mode matches no key, the same fallback the
         * screen uses.
         */
        fun getCurrentModeNameResId(): Int {
            val currentNotificationMode = NotificationMode.values().firstOrNull {
                it.key == FlipboardManager.instance.modeSettings.getMode()
            } ?: NotificationMode.Enabled

            return currentNotificationMode.displayNameResId
        }

    }
}
