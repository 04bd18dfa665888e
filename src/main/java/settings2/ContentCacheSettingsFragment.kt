/*
 * Builds a screen of two list settings stored in the app's preferences file. The cache size is
 * saved as a megabyte string that CacheSettings parses back, and the cache location is saved as a
 * StorageType name that StorageSettings matches back. The companion also builds the one-line
 * summary of both values through those same helpers.
 */
package settings2

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import res.StringResources
import settings.CacheSettings

/** The content cache: its size ("cache_size") and where it is kept ("cache_location"). */
class ContentCacheSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.sharedPreferencesName = AppPreferences.FILE_NAME
        val context = requireContext()
        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            addPreference(ListPreference(context).apply {
                key = CacheSettings.PREF_KEY
                setTitle(StringResources.settings_cache_size)
                dialogTitle = context.getString(StringResources.settings_cache_size)
                // Labels and values come from the same SIZES list in the same order, so the i-th
                // label belongs to the i-th value; for example, 256 gets its formatted label and
                // the value "256".
                entries = SIZES.map { context.getString(StringResources.settings_cache_size_format, it) }.toTypedArray()
                // The values are strings because ListPreference stores a String. CacheSettings
                // reads the value with toIntOrNull and falls back to 128 on anything else.
                entryValues = SIZES.map { it.toString() }.toTypedArray()
                // 128 is in SIZES, so the default matches a listed entry.
                setDefaultValue(CacheSettings.DEFAULT_MEGABYTES.toString())
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                isIconSpaceReserved = false
            })
            addPreference(ListPreference(context).apply {
                key = StorageSettings.PREF_KEY
                setTitle(StringResources.settings_cache_location)
                dialogTitle = context.getString(StringResources.settings_cache_location)
                entries = StorageSettings.StorageType.values().map { context.getString(labelOf(it)) }.toTypedArray()
                // Stores the constant's name, which getStorageType matches against. If a constant
                // were renamed, values already stored would fall back to external storage.
                entryValues = StorageSettings.StorageType.values().map { it.name }.toTypedArray()
                setDefaultValue(StorageSettings.StorageType.EXTERNAL_STORAGE.name)
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                isIconSpaceReserved = false
            })
        }
    }

    companion object {
        /** The cache sizes on offer, in megabytes. */
        private val SIZES = listOf(64, 128, 256, 512)

        /**
         * The when has no else branch, so a new StorageType fails to compile until it gets a label
         * here.
         */
        private fun labelOf(type: StorageSettings.StorageType): Int = when (type) {
            StorageSettings.StorageType.INTERNAL_STORAGE -> StringResources.settings_cache_location_internal
            StorageSettings.StorageType.EXTERNAL_STORAGE -> StringResources.settings_cache_location_external
        }

        /** The settings entry's summary, e.g. "128 MB, External storage". */
        fun summaryText(): String {
            val context = FlipboardManager.instance.context
            // Uses the app-wide context, so it works without a fragment. For example, 256 MB with
            // internal storage yields the size label, then ", ", then the internal storage label.
            return context.getString(StringResources.settings_cache_size_format, CacheSettings.instance.cacheSettings().sizeMegabytes) +
                ", " + context.getString(labelOf(StorageSettings.getStorageType()))
        }
    }
}
