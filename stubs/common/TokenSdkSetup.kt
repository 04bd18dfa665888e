// Stand-in for the setup of an outside analytics SDK that the app starts with an app token (the SDK
// is not served, and the first commit lacks this wrapper). Nothing is started and nothing is sent.
package common

import android.app.Application
import android.util.Log

/** Starts the token-keyed analytics SDK. */
object TokenSdkSetup {
    private const val TAG = "TokenSdkSetup"

    /** Does not start the SDK, which this build lacks. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun start(application: Application, appToken: String) {
        Log.i(TAG, "Analytics SDK not started for ${application.packageName}: not in this build")
    }
}
