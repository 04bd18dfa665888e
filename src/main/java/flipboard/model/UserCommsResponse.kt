package flipboard.model

/** The user comms the API server has for the user. */
class UserCommsResponse(val results: List<UserCommsItem> = emptyList())
