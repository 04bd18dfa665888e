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

    /** The screen's width in pixels. */
    @JvmStatic
    fun screenWidth(): Int = displayMetrics.widthPixels.takeIf { it > 0 } ?: android.content.res.Resources.getSystem().displayMetrics.widthPixels

    /** The screen's height in pixels. */
    @JvmStatic
    fun screenHeight(): Int = displayMetrics.heightPixels.takeIf { it > 0 } ?: android.content.res.Resources.getSystem().displayMetrics.heightPixels

    /** The nearest ancestor of [view] that is a [type], or null. */
    @JvmStatic
    fun <T> findParent(view: android.view.View, type: Class<T>): T? {
        var parent = view.parent
        while (parent != null) {
            if (type.isInstance(parent)) return type.cast(parent)
            parent = parent.parent
        }
        return null
    }

    /** Whether [view] and all its ancestors are visible and it is attached to a window. */
    @JvmStatic
    fun isVisible(view: android.view.View): Boolean = view.isAttachedToWindow && view.isShown
}
