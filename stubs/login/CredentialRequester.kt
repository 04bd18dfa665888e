// Stand-in for SmartLock's saved-password service, which is not rebuilt: see LoginHelper. This is
// the callback through which a request for saved credentials answers.
package login

import app.cache.SignInApi

/** Asks the saved-password service for the user's credentials. */
interface CredentialRequester {
    /** The answers to a credentials request. */
    interface Callback {
        /** A saved username and password. */
        fun onCredentialRetrieved(userCredential: SignInApi.UserCredential)

        /** Only a hint (an email address the user picked), or null. */
        fun onCredentialHintRetrieved(credential: SignInApi.UserCredential?)

        fun onCancelled(signInMethod: SignInApi.SignInMethod)
    }
}
