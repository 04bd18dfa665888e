package flipboard.model

/** The users the current user has blocked, as links to their profiles. */
class BlockedUsersResponse : FlapObjectResult() {
    var items: List<FeedSectionLink> = emptyList()
}
