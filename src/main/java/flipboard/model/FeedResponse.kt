package flipboard.model

/** The API server's feed of one section: its items, newest first, and the page-on cursor. */
class FeedResponse : FlapObjectResult() {
    var section: TocSection? = null
    var items: List<FeedItem> = emptyList()
    var pageKey: String? = null
}
