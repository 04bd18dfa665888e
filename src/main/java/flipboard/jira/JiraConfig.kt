package flipboard.jira

import flipboard.service.AppPreferences

/**
 * Where the issue tracker is: the saved override ("pref_key_jira_base_url_override", set by a test
 * or a build that starts a local stand-in) or the default https://issues.example.
 */
object JiraConfig {
    const val DEFAULT_BASE_URL = "https://issues.example"
    const val PREF_KEY_BASE_URL_OVERRIDE = "pref_key_jira_base_url_override"

    /** The base URL in use, without a trailing slash. */
    @JvmStatic
    fun baseUrl(): String =
        (AppPreferences.getSharedPreferences().getString(PREF_KEY_BASE_URL_OVERRIDE, null) ?: DEFAULT_BASE_URL).trimEnd('/')

    /** Saves [url] as the override (null: back to the default); the client follows at once. */
    @JvmStatic
    fun setBaseUrl(url: String?) {
        AppPreferences.getSharedPreferences().edit().apply {
            if (url == null) remove(PREF_KEY_BASE_URL_OVERRIDE) else putString(PREF_KEY_BASE_URL_OVERRIDE, url)
        }.commit()
    }
}
