package flipboard.model

/** A titled group of items that a section shows beside its feed. */
class SidebarGroup {
    var title: String? = null
    var items: List<FeedItem>? = null
}
