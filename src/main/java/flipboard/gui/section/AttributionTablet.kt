package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import flipboard.gui.FLTextView
import flipboard.model.FeedItem

/** The attribution line of an item on tablets: its author and how many comments and likes it has. */
class AttributionTablet @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FLTextView(context, attrs) {
    private var item: FeedItem? = null

    fun bind(item: FeedItem) {
        this.item = item
        val commentary = item.primaryItem.commentary
        text = listOfNotNull(
            AuthorNameUtil.authorName(item),
            commentary.getCountForType("comments").takeIf { it > 0 }?.let { "$it comments" },
            commentary.getCountForType("likes").takeIf { it > 0 }?.let { "$it likes" }
        ).joinToString(" · ")
    }

    companion object {
        /** Shows the tablet's item anew, e.g. after its counts changed. */
        fun refresh(tablet: AttributionTablet) {
            tablet.item?.let { tablet.bind(it) }
        }
    }
}
