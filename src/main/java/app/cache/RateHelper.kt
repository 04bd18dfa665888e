package app.cache

import flipboard.service.FlipboardManager

/**
 * Decides when to ask for a rating: after a few launches, and never soon after a crash.
 */
object RateHelper {
    private const val KEY_LAST_CRASH = "rate_last_crash_time"
    private const val MIN_LAUNCHES = 5
    private const val CRASH_QUIET_MILLIS = 7L * 24 * 60 * 60 * 1000

    /** Called while the process dies of a crash, so the write is synchronous. */
    fun onCrash() {
        FlipboardManager.instance.sharedPreferences.edit().putLong(KEY_LAST_CRASH, System.currentTimeMillis()).commit()
    }

    fun shouldShowRatePage(): Boolean {
        val manager = FlipboardManager.instance
        val lastCrash = manager.sharedPreferences.getLong(KEY_LAST_CRASH, 0L)
        return manager.launchCount >= MIN_LAUNCHES && System.currentTimeMillis() - lastCrash > CRASH_QUIET_MILLIS
    }
}
