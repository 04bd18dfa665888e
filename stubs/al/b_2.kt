// Stand-in for Hilt's EntryPoints under its obfuscated name al.b_2 (a(context, class) = get).
package al

import android.content.Context
import dagger.hilt.EntryPoints

object b_2 {
    @JvmStatic
    fun <T> a(context: Context, entryPoint: Class<T>): T = EntryPoints.get(context, entryPoint)
}
