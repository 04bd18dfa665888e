package app.cache

import flipboard.service.FlipboardManager

/** Remembers how the current session started (a number the usage events report). */
object SessionTracker {
    private const val KEY_SOURCE = "session_source"

    /** Sets how the session started, e.g. 3 after first launch or sign-out. */
    @JvmStatic
    fun setSource(source: Int) {
        FlipboardManager.instance.sharedPreferences.edit().putInt(KEY_SOURCE, source).apply()
    }

    @JvmStatic
    fun getSource(): Int = FlipboardManager.instance.sharedPreferences.getInt(KEY_SOURCE, 0)
}
