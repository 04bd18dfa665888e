package api

import android.content.SharedPreferences
import flipboard.service.FlapConfig

/** The app's identity, under the name the dependencies use. */
typealias AppInfo = core.AppInfo

/** The API server's address, under the name the dependencies use. */
typealias ApiClient = core.ApiClient

/** This build and device, as the app describes itself to the API server. */
data class DefaultAppInfo(
    val appName: String,
    val appVersion: String,
    val versionCode: Int,
    val osVersionString: String,
    val osVersionCode: Int,
    val deviceVendor: String,
    val deviceModel: String,
    val isTablet: Boolean,
    val isDebug: Boolean,
) : core.AppInfo {
    override val appId: String
        get() = appName
}

/**
 * The API server at [baseUrl], unless the settings hold an override (FlapConfig's key, set from
 * the internal tools or by a test that starts a local server); requests are traced when the
 * internal tools force it.
 */
class DefaultApiClient(private val settingsSharedPrefs: SharedPreferences, baseUrl: String) : core.ApiClient {
    private val defaultBaseUrl = baseUrl

    override val debug: Boolean
        get() = settingsSharedPrefs.getBoolean("force_enable_server_tracing", false)

    override val baseUrl: String
        get() = settingsSharedPrefs.getString(FlapConfig.PREF_KEY_BASE_URL_OVERRIDE, null) ?: defaultBaseUrl
}
