/*
 * Converts a feed item's embedded section into the user's matching Section. It returns null when
 * the item has no section or that section has no remote id.
 */
package app.cache

import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

object SectionConverter {
    fun FeedItem.toSection() : Section? {
        return section?.let { feedSection ->
            FlipboardManager.instance.user.findOrCreateSection(feedSection.remoteid ?: return null, feedSection.feedType, feedSection.title, feedSection.service, feedSection.image?.originalURL, false)
        }
    }
}
