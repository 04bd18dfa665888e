/*
 * Turns each entry of RequestLog.entries() into a row titled with its method and URL, in the order
 * the log returns them.
 */
package settings2

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import flipboard.io.RequestLog

/** Internal tools: the app's last HTTP requests ([RequestLog]), newest first, with their answers. */
class RequestLogsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            RequestLog.entries().forEach { entry ->
                addPreference(Preference(context).apply {
                    title = "${entry.method} ${entry.url}"
                    // Shows the error when there is one, otherwise the status code, followed by
                    // the duration, for example "200 (35 ms)".
                    summary = "${entry.error ?: entry.code} (${entry.durationMs} ms)"
                    isPersistent = false
                    isIconSpaceReserved = false
                })
            }
        }
    }
}
