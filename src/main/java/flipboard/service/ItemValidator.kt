package flipboard.service

import flipboard.model.FeedItem
import flipboard.model.toValidItem

/** Tells which items can go on a feed page. */
object ItemValidator {
    /** A group with items, an ad, or an item complete enough to open. */
    fun isValid(item: FeedItem): Boolean =
        item.isGroup && !item.items.isNullOrEmpty() || item.flintAd != null || item.toValidItem() != null
}
