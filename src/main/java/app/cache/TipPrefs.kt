package app.cache

import flipboard.service.AppPreferences

/** Remembers, across launches, which tips the user has already been shown ("tip_seen_<id>"). */
object TipPrefs {
    fun hasSeen(tipId: String): Boolean = AppPreferences.getPreferences().getBoolean(KEY_PREFIX + tipId, false)

    fun markSeen(tipId: String, seen: Boolean) {
        AppPreferences.getPreferences().edit().putBoolean(KEY_PREFIX + tipId, seen).apply()
    }

    private const val KEY_PREFIX = "tip_seen_"
}
