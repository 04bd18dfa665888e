package app.download

import app.config.AppConfig
import app.network.NetworkErrorCodes
import app.platform.Platform
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.UUID

/**
 * Downloads images into the platform's image folder, on the calling thread (call it off the main
 * thread). Each download is written to a new file (named after the image's key and made unique),
 * so that a caller can delete the earlier copy after the new one arrived.
 */
object ImageFetcher {

    /** Hears how a fetch ended. */
    interface Callback {
        /** [url] was written to [filePath]; [etag] is the server's tag of it ("" when none). */
        fun onSuccess(url: String, filePath: String, etag: String, key: String)

        /**
         * The fetch of [key] ended without a new file: [errorCode] is the HTTP status
         * ([NetworkErrorCodes.NOT_MODIFIED] when the held copy is current, 0 with no answer).
         */
        fun onFailure(key: String, errorCode: Int, errorString: String)
    }

    /** Fetches [url] as the image named [key]. The config is not needed for a plain fetch. */
    @JvmStatic
    fun fetch(platform: Platform, config: AppConfig, url: String?, key: String, callback: Callback) {
        download(platform, url, key, "", callback)
    }

    /**
     * Fetches [url] as the image named [key], sending [etag] so that the server answers
     * NOT_MODIFIED when the held copy is current. [shouldCache] is the caller's concern (whether
     * it records the outcome); the fetch is the same.
     */
    @JvmStatic
    fun fetchWithCache(platform: Platform, config: AppConfig, shouldCache: Boolean, url: String, key: String, etag: String?, callback: Callback) {
        download(platform, url, key, etag.orEmpty(), callback)
    }

    private fun download(platform: Platform, url: String?, key: String, etag: String, callback: Callback) {
        if (url.isNullOrEmpty()) {
            callback.onFailure(key, NetworkErrorCodes.NO_CONNECTION, "no URL")
            return
        }
        try {
            val request = Request.Builder().url(url).get()
            if (etag.isNotEmpty()) request.header("If-None-Match", etag)
            platform.httpClient.newCall(request.build()).execute().use { answer ->
                if (!answer.isSuccessful) {
                    callback.onFailure(key, answer.code, answer.message.ifEmpty { "HTTP ${answer.code}" })
                    return
                }
                val file = File(platform.imageDirectory, fileName(key))
                val bytes = answer.body?.bytes() ?: ByteArray(0)
                file.writeBytes(bytes)
                callback.onSuccess(url, file.absolutePath, answer.header("ETag").orEmpty(), key)
            }
        } catch (e: IOException) {
            callback.onFailure(key, NetworkErrorCodes.NO_CONNECTION, e.message ?: "no answer")
        } catch (e: IllegalArgumentException) {
            callback.onFailure(key, NetworkErrorCodes.NO_CONNECTION, "bad URL: $url")
        }
    }

    private fun fileName(key: String): String =
        MessageDigest.getInstance("SHA-1").digest(key.toByteArray()).joinToString("") { "%02x".format(it) } + "-" + UUID.randomUUID()
}
