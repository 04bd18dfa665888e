// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which Maven Central
// serves only as an AAR. Nothing is sent anywhere: reports go to the Android log.
package com.google.firebase.crashlytics

import android.util.Log

/**
 * The crash reporter. Custom keys are kept and written with each recorded exception; log lines
 * and exceptions go to the Android log under the tag "Crashlytics".
 */
class FirebaseCrashlytics private constructor() {
    private val customKeys = LinkedHashMap<String, String>()

    /** Sets a key that is written with later reports. */
    fun setCustomKey(key: String, value: String) {
        synchronized(customKeys) { customKeys[key] = value }
    }

    /** Writes a breadcrumb line. */
    fun log(message: String) {
        Log.i(TAG, message)
    }

    /** Writes a non-fatal exception with the custom keys set so far. */
    fun recordException(throwable: Throwable) {
        val keys = synchronized(customKeys) { customKeys.toString() }
        Log.w(TAG, "Non-fatal exception, keys $keys", throwable)
    }

    companion object {
        private const val TAG = "Crashlytics"

        private val shared by lazy { FirebaseCrashlytics() }

        /** The single instance of the process. */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = shared
    }
}
