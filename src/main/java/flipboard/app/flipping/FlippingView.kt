package flipboard.app.flipping

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The view that turns a feed's pages; it redraws when a page's content (e.g. a picture) changes. */
open class FlippingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun onContentChanged() {
        invalidate()
    }
}
