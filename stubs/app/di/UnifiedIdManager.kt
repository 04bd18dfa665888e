// Stand-in for the app's wrapper of an outside unified-ID (advertising identity) SDK (the first
// commit lacks the wrapper, and the SDK is not served). No identity is made or sent.
package app.di

import android.content.Context
import android.util.Log

/** Holds the advertising identity SDK of the process. */
class UnifiedIdManager private constructor() {

    /** Does not start the SDK: this build has no identity SDK, so there is no unified ID. */
    fun initSdk(context: Context) {
        Log.i(TAG, "Unified ID SDK not started for ${context.packageName}: not in this build")
    }

    companion object {
        private const val TAG = "UnifiedIdManager"

        /** The single instance of the process. */
        @JvmStatic
        val instance: UnifiedIdManager by lazy { UnifiedIdManager() }
    }
}
