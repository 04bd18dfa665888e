package settings2

import flipboard.service.AppPreferences

/** Where downloads are kept: the user may force internal storage ("cache_location"). */
class StorageSettings {
    enum class StorageType { EXTERNAL_STORAGE, INTERNAL_STORAGE }

    companion object {
        const val PREF_KEY = "cache_location"

        /** The chosen storage; external (when the device has it) by default. */
        fun getStorageType(): StorageType {
            val name = AppPreferences.getSharedPreferences().getString(PREF_KEY, null)
            return StorageType.values().firstOrNull { it.name == name } ?: StorageType.EXTERNAL_STORAGE
        }

        fun setStorageType(type: StorageType) {
            AppPreferences.getSharedPreferences().edit().putString(PREF_KEY, type.name).apply()
        }
    }
}
