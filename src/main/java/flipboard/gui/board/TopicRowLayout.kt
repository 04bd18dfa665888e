package flipboard.gui.board

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import flipboard.gui.TopicTagView
import util.dpToPx

/**
 * One row of a topic picker: [maxTopicsPerRow] topic tags side by side, centred. Spare tags are
 * hidden by the code that binds the row.
 */
class TopicRowLayout(context: Context, maxTopicsPerRow: Int) : LinearLayout(context) {
    private val sidePadding = context.dpToPx(16f)

    /** The row's tag views, left to right. */
    val topicTagViews: List<TopicTagView> = List(maxTopicsPerRow) { TopicTagView(context) }

    /** The width the tags of one row may take together: the screen's width less the row's padding. */
    val totalAvailableWidthForTopicTagViews: Int
        get() = resources.displayMetrics.widthPixels - 2 * sidePadding

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(sidePadding, context.dpToPx(4f), sidePadding, context.dpToPx(4f))
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val margin = context.dpToPx(4f)
        for (tagView in topicTagViews) {
            addView(tagView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                leftMargin = margin
                rightMargin = margin
            })
        }
    }
}
