package tracking

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Tells the crash reporter who the user is, so that reports carry it. */
object UserTracker {
    fun setUserId(userId: String?) {
        FirebaseCrashlytics.getInstance().setCustomKey("userId", userId ?: "")
    }

    fun setUserName(userName: String?) {
        FirebaseCrashlytics.getInstance().setCustomKey("userName", userName ?: "")
    }
}
