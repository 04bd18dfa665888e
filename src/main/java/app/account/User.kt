package app.account

/** The chat user: the app's user [id] and the [authToken] the chat server gave it (if any). */
class User(val id: String, val authToken: String?)
