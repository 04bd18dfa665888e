// Stand-in for AndroidX's obfuscated ResourcesCompat (androidx.core.content.res.ResourcesCompat),
// whose font loader the typography code calls by a short name.
package androidx.core.content.res

import android.content.Context
import android.graphics.Typeface

/** ResourcesCompat's font loading under its obfuscated name. */
object h_2 {
    /** The typeface of font resource [id] ([ResourcesCompat.getFont]). */
    fun g(context: Context, id: Int): Typeface? = ResourcesCompat.getFont(context, id)
}
