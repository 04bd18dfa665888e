/*
 * Adds to an int of PendingIntent flags the mutability flag that the running OS supports.
 */
package util

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
    val lock = Any()

    @JvmStatic
    @SuppressLint("InlinedApi")
    fun Int.withMutability(mutable: Boolean): Int {
        // Mutable adds FLAG_MUTABLE from API 31 (S), and immutable adds FLAG_IMMUTABLE from API 23
        // (M). Older levels get the flags back unchanged.
        return when {
            mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                this or PendingIntent.FLAG_MUTABLE
            }
            !mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                this or PendingIntent.FLAG_IMMUTABLE
            }
            else -> this
        }
    }
}
