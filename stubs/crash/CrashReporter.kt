// Stand-in for the crash-reporting SDK that the app starts from its Application (the SDK is not
// served, and the first commit lacks this wrapper). Nothing is sent anywhere: crashes and non-fatal
// errors go to the Android log under the tag "CrashReporter".
package crash

import android.app.Application
import android.util.Log

/** The app's crash reporter. */
class CrashReporter private constructor() {
    companion object {
        private const val TAG = "CrashReporter"

        @Volatile
        private var application: Application? = null

        /**
         * Starts crash reporting for [application]. [setting] is the user's crash-report setting,
         * [option] an SDK option, and [nonFatalLogger] the app's logger for the SDK's own non-fatal
         * errors; the stand-in sends no reports, so it has none to log there.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun init(
            application: Application,
            setting: Any?,
            option: Boolean,
            nonFatalLogger: (throwable: Throwable, message: String?) -> Unit,
        ) {
            this.application = application
            Log.i(TAG, "Crash reporting started for ${application.packageName} (setting $setting): reports go to the log only")
        }

        /** Writes a crash that is about to end the process. */
        @JvmStatic
        fun onUncaughtException(thread: Thread, throwable: Throwable) {
            Log.e(TAG, "Uncaught exception in thread ${thread.name} (${application?.packageName ?: "not started"})", throwable)
        }

        /** Writes a non-fatal error, with [message] when given. */
        @JvmStatic
        fun logNonFatal(throwable: Throwable, message: String? = null) {
            Log.w(TAG, "Non-fatal error" + (message?.let { ": $it" } ?: ""), throwable)
        }
    }
}
