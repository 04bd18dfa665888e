package app.cache

import flipboard.service.AppPreferences

/** How YouTube videos open ("pref_key_youtube_view_mode"): in a browser view, the YouTube app or the in-app player. */
object YoutubeSettings {
    const val KEY = "pref_key_youtube_view_mode"
    const val VIEW_MODE_WEBVIEW = 0
    const val VIEW_MODE_APP = 1
    const val VIEW_MODE_API = 2

    fun getViewMode(): Int = AppPreferences.getPreferences().getInt(KEY, VIEW_MODE_WEBVIEW)
}
