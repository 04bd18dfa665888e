package util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.AnyRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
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

/**
 * A colour given as a theme attribute (resolved in the context's theme) or as a colour resource.
 */
fun Context.getAttrColor(@AnyRes id: Int): Int {
    if (resources.getResourceTypeName(id) != "attr") return getColorCompat(id)
    val value = TypedValue()
    check(theme.resolveAttribute(id, value, true)) { "Theme has no " + resources.getResourceName(id) }
    return if (value.resourceId != 0) getColorCompat(value.resourceId) else value.data
}

/** Shows the text, or hides the view when there is none. */
fun TextView.setTextOrGone(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/** A copy of the drawable [drawableResId] that can be tinted without tinting its other uses. */
fun Context.getChameleonDrawable(@androidx.annotation.DrawableRes drawableResId: Int): android.graphics.drawable.Drawable =
    ContextCompat.getDrawable(this, drawableResId)!!.mutate()

/** A filter that paints in the colour [colorResId] (a colour resource or theme attribute). */
fun Context.getColorFilter(colorResId: Int): android.graphics.ColorFilter = ColorUtils.getTintFilter(getColorFromAttr(colorResId))

/** The same as [getAttrColor]. */
fun Context.getColorFromAttr(colorResId: Int): Int = getAttrColor(colorResId)

/** The screen's height in pixels. */
fun getScreenHeight(): Int = android.content.res.Resources.getSystem().displayMetrics.heightPixels

/** Density-independent pixels [dp] to whole pixels in [context], rounded. */
fun dpToPx(dp: Int, context: Context): Int = context.dpToPx(dp.toFloat())
