package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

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
    fun offscreenDistance(): Int = getScreenHeight()

    /** Runs [action] now when on the main thread, else posts it there. */
    @JvmStatic
    fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else handler.post(action)
    }

    /**
     * Puts [first] where [second] is and [second] where [first] was (same parent index); with
     * [swapLayoutParams] each also takes the other's layout params.
     */
    @JvmStatic
    fun swapViews(first: View, second: View, swapLayoutParams: Boolean) {
        val firstParent = first.parent as? ViewGroup ?: return
        val secondParent = second.parent as? ViewGroup ?: return
        val firstIndex = firstParent.indexOfChild(first)
        val secondIndex = secondParent.indexOfChild(second)
        val firstParams = first.layoutParams
        val secondParams = second.layoutParams
        firstParent.removeView(first)
        secondParent.removeView(second)
        // The lower index is filled first, so the other index is still right in a shared parent.
        if (firstParent === secondParent && firstIndex > secondIndex) {
            secondParent.addView(first, secondIndex, if (swapLayoutParams) secondParams else firstParams)
            firstParent.addView(second, firstIndex, if (swapLayoutParams) firstParams else secondParams)
        } else {
            firstParent.addView(second, firstIndex, if (swapLayoutParams) firstParams else secondParams)
            secondParent.addView(first, secondIndex, if (swapLayoutParams) secondParams else firstParams)
        }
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

    /** A check of [editText]'s input that, when started, shakes the field if the input is not done. */
    @JvmStatic
    fun createValidationTask(editText: flipboard.gui.FLEditText): ValidationTask = ValidationTask(editText)

    /** Runs [editText]'s check on the main thread; input that is not done shakes the field. */
    class ValidationTask(private val editText: flipboard.gui.FLEditText) {
        fun start() = runOnMain {
            if (!editText.validateInput()) {
                editText.requestFocus()
                editText.startAnimation(android.view.animation.TranslateAnimation(0f, 16f, 0f, 0f).apply {
                    duration = 300
                    interpolator = android.view.animation.CycleInterpolator(3f)
                })
            }
        }
    }
}
