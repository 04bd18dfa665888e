/*
 * Shows each remote config key with its value as a read-only row, sorted by key. When there are no
 * values, it shows one placeholder row instead.
 */
package settings2

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import res.StringResources

/** Internal tools: the remote config's values (the experiments the app takes part in). */
class ExperimentsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        // Every value is read as a string, whatever type the config gives it, so it can be shown
        // as a summary.
        val values = FirebaseRemoteConfig.getInstance().getAll().mapValues { it.value.asString() }
        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            if (values.isEmpty()) {
                addPreference(Preference(context).apply {
                    setTitle(StringResources.experiments_none)
                    isSelectable = false
                    isIconSpaceReserved = false
                })
            }
            // Sorting puts the rows in key order, so "a_test" comes above "b_test".
            values.toSortedMap().forEach { (key, value) ->
                addPreference(Preference(context).apply {
                    title = key
                    summary = value
                    // These rows only display data, so tapping one does nothing.
                    isSelectable = false
                    isIconSpaceReserved = false
                })
            }
        }
    }
}
