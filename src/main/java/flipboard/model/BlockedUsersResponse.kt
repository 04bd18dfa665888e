package flipboard.model

/** The users the signed-in user has blocked. */
class BlockedUsersResponse : FlapObjectResult() {
    var items: List<FeedSectionLink> = emptyList()
}
