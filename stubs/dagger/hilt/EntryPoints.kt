// Stand-in for Hilt's dagger.hilt.EntryPoints (hilt-android, an AAR that is not served): gives
// the application component of the app's DI graph as the entry-point interface asked for.
package dagger.hilt

import android.content.Context

object EntryPoints {
    @JvmStatic
    fun <T> get(context: Context, entryPoint: Class<T>): T =
        entryPoint.cast((context.applicationContext as hl.c_2).e0())
}
