package app.commentary

/** A comment's link to a section: the same thing as [FeedSectionLink2]. */
typealias FeedSectionLink = FeedSectionLink2
