// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which Maven Central
// does not serve. The code only obtains the instance.
package com.google.firebase.remoteconfig

/** The process's remote-config client; this build fetches no remote config. */
class FirebaseRemoteConfig private constructor() {
    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        /** The single instance of the process. */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
