package flipboard.gui.component

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import flipboard.gui.FLTextView
import ql.ColorResources
import ql.DimenResources
import util.ContextUtils

/** The label of a tile whose story needs a subscription: on a dark band over the picture, or plain. */
class PaywallIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FLTextView(context, attrs) {
    /** Over the picture ([overlay]) the label is light on a dark band; otherwise plain. */
    fun setOverlay(overlay: Boolean) {
        setInverted(overlay)
        setBackgroundColor(if (overlay) ContextUtils.getColor(context, ColorResources.paywall_indicator_overlay) else Color.TRANSPARENT)
    }

    /** The small variant (in small tiles) has smaller text. */
    fun setUseSmallVariant(small: Boolean) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(
                if (small) DimenResources.paywall_indicator_text_size_small else DimenResources.paywall_indicator_text_size))
    }
}
