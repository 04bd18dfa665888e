package compat

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

/** Resource lookups that work the same on every Android version. */
object CompatResources {
    /** Drawable [id], vector drawables included; null if it can't be loaded. */
    fun getDrawable(context: Context, id: Int): Drawable? = AppCompatResources.getDrawable(context, id)
}
