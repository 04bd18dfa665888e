// Stand-in for the sign-in providers' wrapper (Google, Facebook, Twitter and Samsung sign-in, and
// SmartLock's saved passwords), whose SDKs are not rebuilt: every provider reports "not
// available", so the login screen hides their buttons and uses its email path; SmartLock has no
// saved credentials and saves nothing.
package login

import android.app.Activity
import android.content.Intent
import app.cache.SignInApi

/** The login screen's door to the sign-in providers and the saved-password service. */
class LoginHelper(
    private val activity: Activity,
    private val inBriefing: Boolean,
    private val loginHandler: LoginHandler
) {
    /** Google sign-in is not available in this build. */
    fun canSignInWithGoogle(requestCode: Int): Boolean = false

    fun canSignInWithFacebook(): Boolean = false

    fun canSignInWithTwitter(): Boolean = false

    fun canSignInWithSamsung(requestCode: Int, accountRequestCode: Int): Boolean = false

    /** Signing in with a provider: none is available, so the attempt ends as cancelled. */
    fun signIn(signInMethod: SignInApi.SignInMethod, inFirstLaunch: Boolean, isLoginOnly: Boolean, navFrom: String) {
        loginHandler.onSignInCancelled(signInMethod)
    }

    /**
     * Asks the saved-password service for credentials; returns whether a request started (its
     * answer then comes through [callback]). There is no such service here, so none starts.
     */
    fun requestCredentials(isSignIn: Boolean, requestCode: Int, hintRequestCode: Int, callback: CredentialRequester.Callback): Boolean = false

    /** Saves [credential] with the saved-password service; [onDone] runs when that is over (at once here). */
    fun saveCredential(credential: SignInApi.UserCredential?, requestCode: Int, onDone: () -> Unit) {
        onDone()
    }

    /** Removes a saved credential that did not work (there are none here). */
    fun deleteCredential(credential: SignInApi.UserCredential) {}

    /** Hands an activity result on to the provider that asked for it (none asks here). */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
