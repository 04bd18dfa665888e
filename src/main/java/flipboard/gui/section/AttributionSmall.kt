package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import flipboard.gui.FLTextView
import flipboard.model.FeedItem
import flipboard.service.Section
import util.ContextUtils

/** A tile's one-line attribution: the item's author, else the site it comes from. */
class AttributionSmall @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FLTextView(context, attrs) {
    /** The line shows on every tile; [setItem] hides it for an item that names no author or site. */
    fun shouldBeVisible(): Boolean = true

    /** Shows the attribution of [item] (in [section]). */
    fun setItem(section: Section, item: FeedItem) {
        ContextUtils.setTextOrHide(this, AuthorNameUtil.authorName(item))
    }
}
