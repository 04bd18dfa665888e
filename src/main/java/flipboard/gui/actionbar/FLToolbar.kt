package flipboard.gui.actionbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import util.getColorFromAttr

/** The screens' toolbar: on the app's bar colour, or see-through over a full-bleed cover. */
class FLToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs) {
    /** [STYLE_TRANSPARENT] lets the cover show through; any other style uses the bar colour. */
    fun setStyle(style: Int) {
        setBackgroundColor(if (style == STYLE_TRANSPARENT) Color.TRANSPARENT else context.getColorFromAttr(com.google.android.material.R.attr.colorPrimary))
    }

    companion object {
        const val STYLE_TRANSPARENT = 2
    }
}
