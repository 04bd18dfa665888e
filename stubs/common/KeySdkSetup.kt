// Stand-in for the setup of an outside analytics SDK that the app starts with an app key (the SDK
// is not served, and the first commit lacks this wrapper). Nothing is started and nothing is sent.
package common

import android.app.Application
import android.util.Log

/** Starts the key-keyed analytics SDK. */
object KeySdkSetup {
    private const val TAG = "KeySdkSetup"

    /** Does not start the SDK, which this build lacks. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun start(application: Application, appKey: String) {
        Log.i(TAG, "Analytics SDK not started for ${application.packageName}: not in this build")
    }
}
