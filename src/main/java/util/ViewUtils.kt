package util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/** Colouring of the chat's buttons. */
object ViewUtils {
    /**
     * Gives [view] a rounded background of colour [backgroundColorRes] that ripples in colour
     * [tintColorRes] when pressed.
     */
    @JvmStatic
    fun setTintedBackground(context: Context, view: View?, backgroundColorRes: Int, tintColorRes: Int) {
        if (view == null) return
        val shape = GradientDrawable().apply {
            cornerRadius = 24 * context.resources.displayMetrics.density
            setColor(ContextCompat.getColor(context, backgroundColorRes))
        }
        view.background = RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(context, tintColorRes)), shape, null)
    }

    /** Tints [drawable] with colour [tintColorRes] (the drawable is mutated first). */
    @JvmStatic
    fun tintDrawable(context: Context, drawable: Drawable?, tintColorRes: Int) {
        if (drawable == null) return
        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, tintColorRes))
    }
}
