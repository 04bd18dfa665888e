package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The app's text view: its text can be drawn light for a dark background ("inverted"). */
open class FLTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val normalColors = textColors

    fun setInverted(inverted: Boolean) {
        if (inverted) setTextColor(Color.WHITE) else setTextColor(normalColors)
    }
}
