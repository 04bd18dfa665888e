package flipboard.model

/** What kind of user comm (a message the app shows the user) an item is. */
enum class UserCommsType { TOOLTIP, DIRECT_RESPONSE, DIALOG, EDU }
