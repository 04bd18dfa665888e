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

/** A drawable resource, from the context's theme; throws when there is none of that id. */
fun Context.getDrawableCompat(@DrawableRes drawableResId: Int): Drawable =
    requireNotNull(ContextCompat.getDrawable(this, drawableResId)) { "No drawable $drawableResId" }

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

