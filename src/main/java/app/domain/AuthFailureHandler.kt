package app.domain

import app.account.User
import app.exception.ExceptionType

/** Passes auth failures of chat requests on to the app's [Domain.delegate]. */
class AuthFailureHandler(private val domain: Domain) {
    /** The server refused [user]'s token for [reason]. */
    fun notifyAuthFailure(user: User, reason: ExceptionType) {
        domain.delegate.onAuthenticationFailure(user.id, reason)
    }
}
