// Stand-in for Firebase Remote Config's value type (com.google.firebase:firebase-config), which
// Maven Central does not serve: one remote value, read as text.
package com.google.firebase.remoteconfig

/** A remote-config value. */
interface FirebaseRemoteConfigValue {
    fun asString(): String
}
