package flipboard.model

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * One HTTP request the app made: method, URL, the answer's status code (0 when none came, with
 * [error] saying why), when it started and how long it took.
 */
class RequestLogEntry(
    val method: String,
    val url: String,
    val code: Int,
    val startedAt: Long,
    val durationMs: Long,
    val error: String? = null
) {
    companion object {
        /** Whether [url] goes to the ad server (a host named "ad" or "ad-..." of any domain). */
        @JvmStatic
        fun isAdApiRequest(url: String): Boolean {
            val firstLabel = url.toHttpUrlOrNull()?.host?.substringBefore('.') ?: return false
            return firstLabel == "ad" || firstLabel.startsWith("ad-")
        }
    }
}
