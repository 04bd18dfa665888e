package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

/** An image view whose icon takes the colour it is given (it tints its image). */
open class FLChameleonImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    /** Tints the image with the colour resource [colorResId]. */
    fun setDefaultColorResource(@ColorRes colorResId: Int) {
        imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, colorResId))
    }
}
