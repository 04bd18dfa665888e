package flipboard.gui.section

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.cache.formatAgeText
import flipboard.model.FeedItem
import flipboard.service.Section

/** Builds the texts that a feed item's views show about it. */
object SectionItemHelper {
    /**
     * The item's attribution line in [color]: its author (when [showAuthor] and [section] is not
     * the author's own), its source site and, when [showTime], its age ([shortTime]: short form),
     * joined by " • "; null when none of them is known.
     */
    fun buildItemAttribution(
        context: Context, section: Section, item: FeedItem, color: Int,
        showAuthor: Boolean, showTime: Boolean, shortTime: Boolean
    ): CharSequence? {
        val author = item.authorDisplayName.takeIf { showAuthor && item.authorSectionLink?.remoteid != section.remoteId }
        val age = item.dateCreated.takeIf { showTime && it > 0 }?.formatAgeText(context, shortTime)
        val text = listOfNotNull(author, item.sourceDomain, age).filter { it.isNotBlank() }.joinToString(" • ")
        if (text.isEmpty()) return null
        return SpannableString(text).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}
