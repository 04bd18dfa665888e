/*
 * Builds a screen with one list setting for video playback. It is stored in the app's preferences
 * file under VideoSettings.KEY and holds one of VideoSettings' three values.
 */
package settings2

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import flipboard.service.AppPreferences
import flipboard.service.VideoSettings
import res.StringResources

/** Content preferences: when videos play (always, on Wi-Fi only, never). */
class ContentSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.sharedPreferencesName = AppPreferences.FILE_NAME
        val context = requireContext()
        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            addPreference(ListPreference(context).apply {
                key = VideoSettings.KEY
                setTitle(StringResources.settings_video_playback)
                dialogTitle = context.getString(StringResources.settings_video_playback)
                // The labels are in the same order as entryValues below, and the i-th label is
                // shown for the i-th value, so both arrays must change together.
                entries = arrayOf(
                    context.getString(StringResources.settings_video_playback_always),
                    context.getString(StringResources.settings_video_playback_wifi_only),
                    context.getString(StringResources.settings_video_playback_never)
                )
                entryValues = arrayOf(VideoSettings.ALWAYS, VideoSettings.WIFI_ONLY, VideoSettings.NEVER)
                // Playback is set to always until the user picks another value.
                setDefaultValue(VideoSettings.ALWAYS)
                // Shows the chosen label as the summary, updated on each change.
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                isIconSpaceReserved = false
            })
        }
    }
}
