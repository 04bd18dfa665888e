// Stand-in for the Branch deep-link SDK (io.branch.sdk.android:library), which Maven Central serves
// only as an AAR. This build has no Branch service: a session finds no referring link and no short
// links are made.
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.Log
import org.json.JSONObject

/**
 * The deep-link session. Without a Branch service there is never a referring link, so every
 * session ends with no params and no error, and [latestReferringParams] is null.
 */
class Branch private constructor() {

    /** Params of the link that opened the app; always null, as no link is ever resolved. */
    val latestReferringParams: JSONObject?
        get() = null

    /** Starts a session for an activity; built by [sessionBuilder]. */
    class InitSessionBuilder internal constructor(private val activity: Activity) {
        private var callback: ((JSONObject?, BranchError?) -> Unit)? = null
        private var data: Uri? = null

        /** The callback gets the referring params (null when none) and an error (null when none). */
        fun withCallback(callback: (referringParams: JSONObject?, error: BranchError?) -> Unit): InitSessionBuilder {
            this.callback = callback
            return this
        }

        /** The URI that launched the activity, if any. */
        fun withData(data: Uri?): InitSessionBuilder {
            this.data = data
            return this
        }

        /**
         * Ends the session on the main thread, as the SDK does, with no referring params and no
         * error: there is no service to resolve [data] against.
         */
        fun init() {
            log("session init for ${activity.localClassName}, data $data: no deep-link service")
            val callback = callback ?: return
            Handler(activity.mainLooper).post { callback(null, null) }
        }
    }

    companion object {
        private const val TAG = "Branch"

        @Volatile
        private var loggingEnabled = false

        private val shared by lazy { Branch() }

        /** Turns on debug logging of the stand-in's calls. */
        @JvmStatic
        fun enableLogging() {
            loggingEnabled = true
        }

        /** The single session object of the process. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): Branch = shared

        /** A builder that starts a session for [activity]. */
        @JvmStatic
        fun sessionBuilder(activity: Activity): InitSessionBuilder = InitSessionBuilder(activity)

        internal fun log(message: String) {
            if (loggingEnabled) Log.d(TAG, message)
        }
    }
}
