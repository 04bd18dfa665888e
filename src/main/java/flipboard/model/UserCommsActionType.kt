package flipboard.model

/** What accepting a user comm does: open a URL, lead to the next comm, or the caller's own action. */
enum class UserCommsActionType { URL, SEQUENCE, CUSTOM }
