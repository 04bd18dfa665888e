package flipboard.model

import flipboard.service.Section

/** One page of a section's feed as the API server sends it. */
class FeedPage {
    var items: List<FeedItem>? = null

    /** Asks for the page after this one; null on the last page. */
    var pageKey: String? = null

    /** What the server says about the section; sent with the first page. */
    var meta: Section.Meta? = null
}
