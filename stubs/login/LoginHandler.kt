// Stand-in for the sign-in providers' wrapper (Google, Facebook, Twitter and Samsung sign-in, and
// SmartLock's saved passwords), which is not rebuilt: see LoginHelper. This is the callback the
// login screen implements to hear from the providers.
package login

import app.cache.SignInApi

/** What a sign-in provider reports to the login screen. */
interface LoginHandler {
    /** The user closed the provider's sign-in. */
    fun onSignInCancelled(signInMethod: SignInApi.SignInMethod)

    /** The provider signed the user in and handed over its token for the app's server. */
    fun onServiceTokenReceived(serviceId: String, token: String, tokenSecret: String?, apiServer: String?)

    /** The provider's sign-in failed. */
    fun onServiceSignInFailed(serviceId: String, errorMessage: String?, errorType: String?)
}
