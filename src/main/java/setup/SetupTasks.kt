package setup

import flipboard.service.FlipboardManager

/**
 * Work done once per app version after the core has started: clears the content cache that an
 * older version left, and stamps the version.
 */
object SetupTasks {
    private const val KEY_SETUP_VERSION = "key_setup_version"

    @JvmStatic
    fun run() {
        val manager = FlipboardManager.instance
        val version = manager.context.packageManager.getPackageInfo(manager.context.packageName, 0).versionName ?: ""
        if (manager.sharedPreferences.getString(KEY_SETUP_VERSION, null) != version) {
            manager.contentDownloader.cacheDir.deleteRecursively()
            manager.sharedPreferences.edit().putString(KEY_SETUP_VERSION, version).apply()
        }
    }
}
