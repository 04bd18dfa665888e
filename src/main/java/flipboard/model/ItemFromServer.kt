package flipboard.model

/** An item as the server sends it; the app keeps these as [FeedItem]s. */
typealias ItemFromServer = FeedItem
