package app.platform

import android.content.Context
import android.os.Build
import okhttp3.OkHttpClient
import permissions.PermissionManager
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The chat's device services: its database (messages, image cache), the response parser, the
 * HTTP client, the server's base URL (a setting, see [setBaseUrl]), the app's [apiKey], the
 * idempotency keys, the permission checks and the folder downloaded images go into.
 * [databaseName] null keeps the database in memory.
 */
class Platform @JvmOverloads constructor(
    context: Context,
    val apiKey: String,
    databaseName: String? = DATABASE_NAME
) {
    private val appContext: Context = context.applicationContext
    /** The chat's SQLite database. */
    val database = ChatDatabase(appContext, databaseName)

    val conversationDao = ConversationDao(database)
    val imageCacheDao = ImageCacheDao(database)
    val responseParser = ResponseParser()
    val idempotencyKeys = IdempotencyKeyStore()
    val permissionManager = PermissionManager(appContext)
    val httpClient: OkHttpClient = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    val userAgent = "ChatSdk/1.0 (Android ${Build.VERSION.RELEASE})"

    /** The chat server's base URL: the setting, or the default server. */
    val baseUrl: String get() = settings(appContext).getString(KEY_BASE_URL, null) ?: DEFAULT_BASE_URL

    /** Where downloaded images are written. */
    val imageDirectory: File get() = File(appContext.filesDir, "chat_images").apply { mkdirs() }

    companion object {
        const val DEFAULT_BASE_URL = "https://chat.newsapp.example"
        private const val DATABASE_NAME = "chat_sdk.db"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_AUTH_TOKEN = "auth_token"

        private fun settings(context: Context) = context.getSharedPreferences("chat_sdk_settings", Context.MODE_PRIVATE)

        /** Sets the chat server's base URL; null goes back to the default server. */
        @JvmStatic
        fun setBaseUrl(context: Context, url: String?) {
            settings(context).edit().apply { if (url == null) remove(KEY_BASE_URL) else putString(KEY_BASE_URL, url) }.apply()
        }

        /** The token the chat server gave this device's chat user (the chat's sign-in), or null. */
        @JvmStatic
        fun getAuthToken(context: Context): String? = settings(context).getString(KEY_AUTH_TOKEN, null)

        /** Sets the chat user's token; null signs out. */
        @JvmStatic
        fun setAuthToken(context: Context, token: String?) {
            settings(context).edit().apply { if (token == null) remove(KEY_AUTH_TOKEN) else putString(KEY_AUTH_TOKEN, token) }.apply()
        }
    }
}
