package common

import android.util.Log

/** Log lines of the key-value store and its helpers, under the caller's tag. */
object Logger {
    @JvmStatic
    fun error(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
