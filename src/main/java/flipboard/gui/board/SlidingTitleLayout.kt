package flipboard.gui.board

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import util.dpToPx

/**
 * A strip of page titles above a pager: it scrolls with the pages, keeps the title of the page in
 * view near its start, and shows the nearest page's title in bold. A tap on a title reports its
 * position.
 */
class SlidingTitleLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {
    /** The title views, one per page, in page order. */
    val titleContainer = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    var onTitleClicked: (Int) -> Unit = {}

    init {
        isHorizontalScrollBarEnabled = false
        addView(titleContainer)
    }

    fun setTitles(titles: List<CharSequence>) {
        titleContainer.removeAllViews()
        val padding = context.dpToPx(12f)
        titles.forEachIndexed { position, title ->
            titleContainer.addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                setOnClickListener { onTitleClicked(position) }
            })
        }
        scrollToPosition(0, 0f)
    }

    /** Scrolls to the title of [position], moved on by [offset] (0..1) of the way to the next one. */
    fun scrollToPosition(position: Int, offset: Float) {
        val title = titleContainer.getChildAt(position) ?: return
        val next = titleContainer.getChildAt(position + 1)
        val x = title.left + ((next?.left ?: title.left) - title.left) * offset
        scrollTo(x.toInt(), 0)
        val selected = if (offset < 0.5f || next == null) position else position + 1
        for (i in 0 until titleContainer.childCount) {
            (titleContainer.getChildAt(i) as TextView).setTypeface(null, if (i == selected) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
