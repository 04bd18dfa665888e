package app.domain

import app.exception.ExceptionType

/** What the host app hears from the chat. */
interface Delegate {
    /** The user sent the reply [body]. */
    fun onUserReplied(body: String)

    /** The server refused the auth token of user [userId] ([reason]): the app should renew it. */
    fun onAuthenticationFailure(userId: String, reason: ExceptionType)
}
