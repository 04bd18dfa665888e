package flipboard.model

/** FeedSectionLink as the API server sends it. */
open class FeedSectionLink {
}
