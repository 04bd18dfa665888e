// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which Maven Central
// does not serve. The code obtains the instance and fetches the remote values at start.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

/** The process's remote-config client; this build fetches no remote config. */
class FirebaseRemoteConfig private constructor() {
    /** Fetches and activates the remote values; this build has none, so nothing is activated. */
    fun fetchAndActivate(): Task<Boolean> = Task.forResult(false)

    /** The active remote values by key; this build has none. */
    fun getAll(): Map<String, FirebaseRemoteConfigValue> = emptyMap()

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        /** The single instance of the process. */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
