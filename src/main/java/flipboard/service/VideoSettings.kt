package flipboard.service

import android.content.Context
import android.net.ConnectivityManager

/**
 * The user's video playback setting ("pref_key_video_playback": "always", "wifi_only" or "never")
 * read against the current network.
 */
class VideoSettings(private val context: Context) {
    private val setting: String
        get() = AppPreferences.getPreferences().getString(KEY, ALWAYS) ?: ALWAYS

    /** The user turned video playback off. */
    fun isPlaybackBlocked(): Boolean = setting == NEVER

    /** The user allows video on Wi-Fi only and the current network is metered. */
    fun isPlaybackLimited(): Boolean {
        if (setting != WIFI_ONLY) return false
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.isActiveNetworkMetered
    }

    companion object {
        const val KEY = "pref_key_video_playback"
        const val ALWAYS = "always"
        const val WIFI_ONLY = "wifi_only"
        const val NEVER = "never"
    }
}
