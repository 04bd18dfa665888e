package flipboard.space

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import app.R
import app.subsections.Subsections
import flipboard.model.ValidSectionLink

/** A topic header's row of subsections: one tab each, the shown one selected; a tap opens one. */
class TopicSpaceSubsectionsBar(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private val row = LinearLayout(context).also { addView(it) }

    fun setSubsectionBarVisible(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Shows a tab per link, the one of [selectedRemoteId] selected. A tap selects its tab, tells
     * [listener] and hands the link to [onClick].
     */
    fun setSubsections(links: List<ValidSectionLink>, selectedRemoteId: String, listener: Subsections.SubsectionBarListener?, onClick: (ValidSectionLink) -> Unit) {
        row.removeAllViews()
        val pad = resources.getDimensionPixelSize(R.dimen.magazine_tile_padding)
        for (link in links) {
            row.addView(TextView(context).apply {
                text = link.title ?: link.remoteId
                setPadding(pad, pad, pad, pad)
                isSelected = link.remoteId == selectedRemoteId
                setOnClickListener { tab ->
                    for (i in 0 until row.childCount) row.getChildAt(i).isSelected = row.getChildAt(i) === tab
                    listener?.onSubsectionSelected(link)
                    onClick(link)
                }
            })
        }
    }
}
