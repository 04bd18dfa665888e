package util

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

    /** A distance that takes a view wholly off the screen: the screen's height. */
    @JvmStatic
    fun offscreenDistance(): Int = android.content.res.Resources.getSystem().displayMetrics.heightPixels

    /** Runs [action] now when on the main thread, else posts it there. */
    @JvmStatic
    fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else handler.post(action)
    }
}
