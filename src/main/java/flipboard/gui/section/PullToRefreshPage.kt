package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import flipboard.gui.FLTextView
import flipboard.gui.ViewBindings
import res.Id
import res.StringResources

class PullToRefreshPage(context: Context, attrs: AttributeSet)
    : RelativeLayout(context, attrs) {
    private val arrowView: View by ViewBindings.bindView(this, Id.pull_to_refresh_arrow)
    val textView: FLTextView by ViewBindings.bindView(this, Id.pull_to_refresh_text)

    var stateNotOverFlipTextId = StringResources.pull_to_refresh_not_over_flip
    var stateOverFlipTextId = StringResources.pull_to_refresh_over_flip
    private val arrowBaseRotation: Float by lazy { arrowView.rotation }
    var willRefresh = false
        set(willRefresh) {
            // Only act on a real change. The arrow is animated to an absolute angle from its
            // starting rotation, so it stays in step with the text even mid-animation.
            if (willRefresh != field) {
                field = willRefresh
                if (willRefresh) {
                    arrowView.animate().rotation(arrowBaseRotation + 180f).setDuration(300).start()
                    textView.setText(stateOverFlipTextId)
                } else {
                    arrowView.animate().rotation(arrowBaseRotation).setDuration(300).start()
                    textView.setText(stateNotOverFlipTextId)
                }
            }
        }
}
