package flipboard.model

/**
 * The action of a user comm's accept button: its [type] and [value] (the URL to open, or the id of
 * the next comm of a sequence).
 */
class UserCommsAction(actionType: UserCommsActionType?, nextUserCommsId: String?) {
    val type: UserCommsActionType? = actionType
    val value: String? = nextUserCommsId
}
