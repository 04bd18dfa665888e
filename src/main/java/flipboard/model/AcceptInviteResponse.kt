package flipboard.model

/** The answer to accepting a contributor invite: the magazine's section when the server sends it, and whether joining made it. */
class AcceptInviteResponse : FlapObjectResult() {
    var results: List<TocSection>? = null
    var created: Boolean = false
}
