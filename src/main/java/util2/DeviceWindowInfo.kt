package util2

import android.content.Context

object DeviceWindowInfo {
    /**
     * Passes the context straight through and returns the result unchanged.
     */
    fun getWindowInfo(context: Context): k4.e_2 {
        return coil.Coil.imageLoader(context)
    }
}
