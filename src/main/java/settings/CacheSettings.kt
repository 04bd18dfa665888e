package settings

import flipboard.service.AppPreferences

/** The content cache's settings: its size in megabytes ("cache_size"). */
class CacheSettings {
    /** The settings as they are now. */
    class Settings(val sizeMegabytes: Int)

    fun cacheSettings(): Settings =
        Settings(AppPreferences.getSharedPreferences().getString(PREF_KEY, null)?.toIntOrNull() ?: DEFAULT_MEGABYTES)

    fun setSizeMegabytes(megabytes: Int) {
        AppPreferences.getSharedPreferences().edit().putString(PREF_KEY, megabytes.toString()).apply()
    }

    companion object {
        const val PREF_KEY = "cache_size"
        const val DEFAULT_MEGABYTES = 128

        @JvmStatic
        val instance = CacheSettings()
    }
}
