/*
 * Decides how a video URL should be played and keeps a cached set of cookies for the media host in
 * app preferences. resolvePlaybackType checks for YouTube first, then for native playback through
 * isNativePlayableVideo, then falls back to a web view or invalid. refreshCookies reads the stored
 * set and its timestamp to decide whether a refetch is due. It schedules the blocking
 * fetchRemoteCookies through IO and main-thread helpers and hands the result to saveCookieSet;
 * getStoredCookies reads the same preference key.
 */
package app.cache

import android.net.Uri
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.service.getConfig
import java.util.concurrent.TimeUnit
import okhttp3.Request
import rx.DefaultSubscriber
import util.observeOnMain
import util.subscribeOnIo
import wn.m_2

/** Chooses how a video plays (native, YouTube, web) and keeps the media host's cookies. */
object VideoSourceResolver {
    /**
     * One day; once this much time has passed since the last fetch, refreshCookies fetches again.
     */
    private val fetchIntervalMillis = TimeUnit.DAYS.toMillis(1)

    enum class PlaybackType(val usageName: String) {
        NATIVE("watchview"),
        YOUTUBE_API("youtubeApi"),
        YOUTUBE_APP("youtubeApp"),
        YOUTUBE_WEBVIEW("youtubeWebview"),
        WEBVIEW("webview"),
        INVALID("invalid")
    }

    /**
     * A blocking network call whose exceptions propagate, so it must run off the main thread.
     * Keeps only Set-Cookie headers scoped to the media domain and stores the name=value part
     * before the first ';', so "a=b; Domain=…; Path=/" becomes "a=b".
     */
    private fun fetchRemoteCookies(): Set<String> {
        val request = Request.Builder().url("https://c.media.newsreader.example/c").build()
        val cookies = mutableSetOf<String>()
        val response = FlipboardManager.instance.networkManager.httpClient.newCall(request).execute()
        response.use {
            for (cookie in it.headers("Set-Cookie")) {
                if (cookie.contains("Domain=media.newsreader.example")) {
                    val pair = cookie.split(';').get(0)
                    cookies.add(pair)
                }
            }
        }
        return cookies.toSet()
    }

    /**
     * The fetch time is recorded even for an empty set, which restarts the interval. apply writes
     * the preferences asynchronously.
     */
    private fun saveCookieSet(set: Set<String>?) {
        val editor = AppPreferences.getPreferences().edit()
        editor.putStringSet("pref_key_ftv_c_set", set)
        editor.putLong("pref_key_ftv_c_last_fetch_timestamp", System.currentTimeMillis())
        editor.apply()
    }

    /**
     * Determines which playback type to use based on native playability and video site.
     */
    fun resolvePlaybackType(videoUrl: String?, mimeType: String?, service: String?, h264Url: String?): PlaybackType {
        if (videoUrl == null) {
            return PlaybackType.INVALID
        }
        val uri = Uri.parse(videoUrl)
        val host = uri.host
        // A YouTube service or host takes precedence over native playback, even when an h264 URL
        // exists. View mode 1 selects the app, 2 the API, and anything else the web view.
        if (service == "youtube" || host != null && host.contains("youtube.com")) {
            return when (YoutubeSettings.getViewMode()) {
                1 -> PlaybackType.YOUTUBE_APP
                2 -> PlaybackType.YOUTUBE_API
                else -> PlaybackType.YOUTUBE_WEBVIEW
            }
        } else if (h264Url != null || isNativePlayableVideo(uri, mimeType)) {
            return PlaybackType.NATIVE
        }
        // Media on the app's own host that can't play natively is treated as invalid rather than
        // opened in a web view.
        return if (host != null && host.contains("newsreader.example")) {
            PlaybackType.INVALID
        } else PlaybackType.WEBVIEW
    }

    /**
     * Checks whether the given video can be played natively, by its file extension or mime type.
     */
    fun isNativePlayableVideo(videoUri: Uri, mimeType: String?): Boolean {
        // The extension test is a suffix match on the path alone, so a query string doesn't affect
        // it. The mime type is checked only when no extension matches.
        val extensions = getConfig().allowedVideoFileExtensions
        for (ext in extensions) {
            if (videoUri.path ?.endsWith(ext) == true) {
                return true
            }
        }
        return mimeType != null && getConfig().allowedVideoMimeTypes.contains(mimeType)
    }

    /**
     * Refreshes the stored cookies.
     * @param force true if a fetch should always be performed
     */
    fun refreshCookies(force: Boolean) {
        // Logged-out users never fetch, even when force is true.
        if (!FlipboardManager.instance.isLoggedIn) {
            return
        }
        val prefs = AppPreferences.getPreferences()
        val lastFetchTimeStamp = prefs.getLong("pref_key_ftv_c_last_fetch_timestamp", 0L)
        var fetch = force
        if (!fetch) {
            val preferredCookieSet = getStoredCookies()
            // A refetch is due when nothing is stored or a day has passed. The default timestamp
            // of 0 makes the first run due.
            if (preferredCookieSet.isNullOrEmpty() || System.currentTimeMillis() - lastFetchTimeStamp >= fetchIntervalMillis) {
                fetch = true
            }
        }
        if (!fetch) {
            return
        }
        // The blocking fetch is wrapped and scheduled with subscribeOnIo and observeOnMain, and
        // saveCookieSet receives the fetched set.
        val fetchCookies = m_2.V { fetchRemoteCookies() }
        fetchCookies.subscribeOnIo().observeOnMain().E { set -> saveCookieSet(set) }.d(DefaultSubscriber<Any>())
    }

    @JvmStatic
    fun canUseVideoPlayer(): Boolean {
        // True only when playback is neither blocked nor limited.
        return !FlipboardManager.instance.getVideoSettings().isPlaybackBlocked() && !FlipboardManager.instance.getVideoSettings().isPlaybackLimited()
    }

    fun getStoredCookies(): Set<String>? {
        return AppPreferences.getPreferences().getStringSet("pref_key_ftv_c_set", null)
    }
}
