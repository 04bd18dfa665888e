// Stand-in for the app's wrapper of the comScore audience-measurement SDK (the first commit lacks
// the wrapper, and the SDK is an outside analytics SDK). Nothing is measured or sent.
package app.di

import android.content.Context
import android.util.Log

/** Starts audience measurement. */
object ComscoreHelper {
    private const val TAG = "ComscoreHelper"

    /** Does not start measurement: this build has no measurement SDK. */
    @JvmStatic
    fun start(context: Context) {
        Log.i(TAG, "Audience measurement not started for ${context.packageName}: not in this build")
    }
}
