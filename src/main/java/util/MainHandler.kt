package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics

/** The main thread's handler and the screen facts that views read. */
object MainHandler {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Cleared while the application starts. */
    @JvmStatic
    var isReady = false

    @JvmStatic
    var displayMetrics: DisplayMetrics = DisplayMetrics()

    @JvmStatic
    fun postDelayed(delayMillis: Long, action: () -> Unit) {
        handler.postDelayed(action, delayMillis)
    }

    /** The activity that a context is or wraps, or null when it wraps none. */
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
