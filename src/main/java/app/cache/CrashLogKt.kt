/*
 * Records a throwable to Crashlytics as non-fatal, attaching extraInfo under the "extraInfo" key
 * when it is non-null.
 */
package app.cache

import com.google.firebase.crashlytics.FirebaseCrashlytics

fun logNonFatal(throwable: Throwable, extraInfo: String? = null) {
    FirebaseCrashlytics.getInstance().apply {
        extraInfo?.let {
            setCustomKey("extraInfo", it)
        }
        recordException(throwable)
    }
}
