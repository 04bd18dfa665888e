package app.uiconfig

import android.content.SharedPreferences
import java.net.URLEncoder

/**
 * The chat UI's look: whether the custom look is [isEnabled], the URLs of its images (agent and
 * bot fallback avatars, header), the avatar URL template ({id} stands for the author id), how
 * long a downloaded avatar stays fresh ([avatarRefreshInterval], ms) and which message details
 * show. Where the downloaded images lie is kept in [prefs], under the image's key.
 */
class UiConfig(
    private val prefs: SharedPreferences,
    val isEnabled: Boolean,
    val agentFallbackImageUrl: String,
    val botFallbackImageUrl: String,
    val headerImageUrl: String,
    private val avatarUrlTemplate: String,
    val avatarRefreshInterval: Long,
    val isAvatarEnabled: Boolean,
    val isTimestampEnabled: Boolean
) {
    val agentFallbackImageLocalPath: String get() = localPath(AGENT_FALLBACK)
    val botFallbackImageLocalPath: String get() = localPath(BOT_FALLBACK)
    val headerImageLocalPath: String get() = localPath(HEADER)

    /** The avatar URL of author [authorId], or "" when avatars are off or have no URL. */
    fun getAvatarUrl(authorId: String?): String {
        if (!isAvatarEnabled || avatarUrlTemplate.isEmpty() || authorId.isNullOrEmpty()) return ""
        return avatarUrlTemplate.replace("{id}", URLEncoder.encode(authorId, "UTF-8"))
    }

    /**
     * Records [path] as the local copy of the image named [key] (one of agentFallbackImageUrl,
     * botFallbackImageUrl, headerImageUrl); "" clears it. Other keys are ignored.
     */
    fun setImageLocalPath(path: String, key: String) {
        if (key in KEYS) prefs.edit().putString(key + SUFFIX, path).apply()
    }

    private fun localPath(key: String): String = prefs.getString(key + SUFFIX, "").orEmpty()

    private companion object {
        const val AGENT_FALLBACK = "agentFallbackImageUrl"
        const val BOT_FALLBACK = "botFallbackImageUrl"
        const val HEADER = "headerImageUrl"
        const val SUFFIX = "LocalPath"
        val KEYS = setOf(AGENT_FALLBACK, BOT_FALLBACK, HEADER)
    }
}
