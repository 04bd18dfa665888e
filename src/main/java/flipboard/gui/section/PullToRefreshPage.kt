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
    var willRefresh = false
        set(willRefresh) {
            // Only act on a real change. rotationBy is relative, so setting the same value twice
            // would turn the arrow a further 180 degrees and leave it out of step with the text.
            if (willRefresh != field) {
                field = willRefresh
                if (willRefresh) {
                    arrowView.animate().rotationBy(180f).setDuration(300).start()
                    textView.setText(stateOverFlipTextId)
                } else {
                    arrowView.animate().rotationBy(-180f).setDuration(300).start()
                    textView.setText(stateNotOverFlipTextId)
                }
            }
        }
}
