/*
 * Returns Coil's shared ImageLoader for the given context.
 */
package util2

import android.content.Context

object DeviceWindowInfo {
    fun getWindowInfo(context: Context): coil.ImageLoader {
        return coil.Coil.imageLoader(context)
    }
}
