package app.network

/**
 * Contains static app information
 */
internal object AppInfo {
    /**
     * Used both as a service lookup key and as the fallback service name.
     */
    fun getAppName() = appName
    const val appName = "flipboard"
}
