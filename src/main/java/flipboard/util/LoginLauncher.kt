package flipboard.util

import android.app.Activity
import android.content.Intent

/**
 * Opens the sign-in screen of the app's own service. The screen is named by its class name, so that
 * this launcher doesn't depend on the screen's code; the extras are the ones that screen reads.
 */
object LoginLauncher {
    private const val LOGIN_ACTIVITY = "flipboard.activities.AccountLoginActivity"

    /** Opens the sign-in screen, from [navFrom]. */
    @JvmStatic
    fun launchFlipboardLogin(activity: Activity, navFrom: String?) {
        activity.startActivity(Intent().setClassName(activity, LOGIN_ACTIVITY)
            .putExtra("extra_is_login_only", true)
            .putExtra("extra_nav_from", navFrom))
    }
}
