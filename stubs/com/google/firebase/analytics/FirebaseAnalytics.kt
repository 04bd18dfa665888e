// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), an analytics SDK that
// is not rebuilt here: events are written to the Android log and sent nowhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

/** The analytics client of the app. */
class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.d("FirebaseAnalytics", "event $name ${params?.keySet()?.joinToString { "$it=${params.get(it)}" } ?: ""}")
    }

    companion object {
        private val shared by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = shared
    }
}
