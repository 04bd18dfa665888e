// Stand-in for the app's wrapper of an outside help-center and feedback SDK (the first commit lacks
// the wrapper, and the SDK is not served). No help center or feedback form is shown.
package app.cache

import android.app.Activity
import android.app.Application
import android.util.Log

/** Opens the help center and the feedback form. */
object FeedbackHelper {
    private const val TAG = "FeedbackHelper"

    /** Would start the SDK; this build has none. */
    @JvmStatic
    fun init(application: Application) {
        Log.i(TAG, "Help and feedback SDK not started for ${application.packageName}: not in this build")
    }

    /** Would show the help center; nothing is shown. */
    @JvmStatic
    fun showHelp(activity: Activity) {
        Log.i(TAG, "Help center not shown from ${activity.localClassName}: not in this build")
    }

    /** Would open the feedback form; nothing is shown. */
    @JvmStatic
    fun openFeedback(activity: Activity) {
        Log.i(TAG, "Feedback form not shown from ${activity.localClassName}: not in this build")
    }
}
