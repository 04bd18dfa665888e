package flipboard.service

import android.content.SharedPreferences

/**
 * The data-usage mode ("mobile_data"): "enabled" loads everything, "ondemand_video_only" plays
 * videos only when asked, "ondemand" loads images and videos only when asked, "disabled" shows
 * text only.
 */
class ModeSettings(private val preferences: SharedPreferences) {
    fun getMode(): String = preferences.getString(KEY, ENABLED) ?: ENABLED

    fun setMode(mode: String) {
        preferences.edit().putString(KEY, mode).apply()
    }

    companion object {
        const val KEY = "mobile_data"
        const val ENABLED = "enabled"
    }
}
