package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import flipboard.gui.FLTextView
import flipboard.model.FeedItem
import flipboard.service.Section

/** The item action bar's attribution line: who wrote or posted the item, and where it comes from. */
class ItemActionBarAttribution(context: Context, attrs: AttributeSet?) : FLTextView(context, attrs) {
    /** Shows the author of [item] and its source site (the author is left out in the author's own [section]). */
    fun bind(section: Section, item: FeedItem) {
        val author = item.authorDisplayName.takeIf { item.authorSectionLink?.remoteid != section.remoteId }
        text = listOfNotNull(author, item.sourceDomain).filter { it.isNotBlank() }.joinToString(" • ")
    }

    /** Shows who posted the status [item]: their name and, when known, their user name on its service. */
    fun bindStatus(section: Section, item: FeedItem) {
        text = listOfNotNull(item.authorDisplayName, item.authorUsername?.let { "@$it" }).joinToString(" ")
    }
}
