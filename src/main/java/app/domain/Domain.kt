package app.domain

import app.analytics.AnalyticsManager
import app.config.AppConfig
import app.exception.ExceptionType

/**
 * The chat's app-level services: its [appId] (sent with every request), [appConfig], the
 * analytics manager, the app's [delegate] and the auth-failure handler.
 */
class Domain(val appId: String, val appConfig: AppConfig) {
    val analyticsManager = AnalyticsManager()
    val authFailureHandler = AuthFailureHandler(this)

    /** The app's listener; by default it hears nothing. */
    @Volatile
    var delegate: Delegate = object : Delegate {
        override fun onUserReplied(body: String) = Unit
        override fun onAuthenticationFailure(userId: String, reason: ExceptionType) = Unit
    }
}
