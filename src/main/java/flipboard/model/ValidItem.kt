package flipboard.model

/** A feed item that was checked to have what screens need; [legacyItem] is the item as sent. */
open class ValidItem<T : FeedItem>(val legacyItem: T)
