package util2

import android.content.Context

object DeviceWindowInfo {
    /**
     * Passes the context straight through and returns the result unchanged.
     */
    fun getWindowInfo(context: Context): k4.e_2 {
        return k4.g_2.a(context)
    }
}
