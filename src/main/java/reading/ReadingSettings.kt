package reading

import flipboard.service.AppPreferences

/**
 * How feeds are read: flipped page by page, or scrolled ("pref_key_ngl_toggle" on; flip by
 * default).
 */
object ReadingSettings {
    const val KEY = "pref_key_ngl_toggle"

    val isScrollMode: Boolean
        get() = AppPreferences.getPreferences().getBoolean(KEY, false)

    fun setScrollMode(scrollMode: Boolean) {
        AppPreferences.getPreferences().edit().putBoolean(KEY, scrollMode).apply()
    }
}
