package util

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** The colour of a resource, from the context's theme. */
fun Context.getColorCompat(@ColorRes colorResId: Int): Int = ContextCompat.getColor(this, colorResId)

/** Density-independent pixels to whole pixels, rounded. */
fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** A drawable resource, from the context's theme. */
fun Context.getDrawableCompat(@androidx.annotation.DrawableRes drawableResId: Int): android.graphics.drawable.Drawable =
    ContextCompat.getDrawable(this, drawableResId) ?: throw android.content.res.Resources.NotFoundException("drawable $drawableResId")

/** The colour that the theme gives attribute [attrResId]; the theme's accent colour when it gives none. */
fun Context.resolveThemeColor(@androidx.annotation.AttrRes attrResId: Int): Int {
    val value = android.util.TypedValue()
    if (theme.resolveAttribute(attrResId, value, true) || theme.resolveAttribute(android.R.attr.colorAccent, value, true)) {
        return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
    }
    return android.graphics.Color.BLACK
}
