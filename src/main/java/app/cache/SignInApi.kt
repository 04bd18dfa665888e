/*
 * Runs the sign-in and sign-up flows against the flap client for password, magic-link,
 * email-credential and social-service logins. Each flow starts an IO-scheduled request and routes
 * the response to handlers that apply experiments, install or update the current User2, and
 * sometimes wait for a terminal sync status. Every flow ends in notifySuccess or notifyError. Both
 * record analytics: errors become a display_error UsageEvent, and successes become a logged_in or
 * created_account event. Both reach the SignInListener only through FlipboardManager.doWhenReady.
 * Password and service logins go through withUserStateSync, which can put an upsync of a logged-in
 * user's pending state ahead of the request.
 */
package app.cache

import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import app.di.DeepLinkSource
import experiments.ExperimentsManager
import flipboard.activities.InputStep
import flipboard.io.SectionRefresher
import flipboard.model.FlapObjectResult
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager
import flipboard.service.User2
import flipboard.toolbox.usage.UsageEvent
import rx.DefaultSubscriber
import util.observeOnMain
import util.subscribeOnIo
import referrer.ReferrerStore
import resources.StringResources
import wn.m_2

/**
 * Helps with the sign in processes. It contains the following aspects:
 * - functionality to keep track of which sign in method the user is trying to accomplish.
 * - functionality to set up the user object, including triggering an upsync.
 * - functionality to notify the Analytics framework which entry point the user used, and to keep track of that entry point (for sign in).
 * - functionality to request magic links for the user.
 */
object SignInApi {

    // Constant values
    private val branchSession = al.b_2.a(
        FlipboardManager.instance().application,
        DeepLinkSource::class.java
    ).branchRepository()

    /**
     * An interface for components to implement if they wish to receive results from the sign in initialization steps done by this class.
     */
    interface SignInListener {
        // signIn is true for a sign-in and false for a new account, and notifySuccess uses it to
        // choose between the "logged_in" and "created_account" events. credential is always null
        // for the magic-link and service flows.
        fun onSuccess(method: SignInMethod, signIn: Boolean, credential: UserCredential?)
        // message can be null, because password-request errors and blank service tokens pass none.
        // credential is non-null only when handleLoginResponse keeps it for error codes 1102 or
        // 1107 and the caller supplied one.
        fun onError(message: String?, credential: UserCredential?)
    }

    /**
     * The constant names are sent as the "method" analytics parameter and as the target_id of
     * error events, so renaming one changes the reported values. The password, magic-link and
     * credential flows always report flipboard.
     */
    enum class SignInMethod {
        flipboard, facebook, google, samsung, twitter
    }

    /**
     * Shared by the magic-link and credential flows. A failed response is turned into a message
     * and reported at once. A successful one installs a fresh User2, and success is announced
     * later from its sync listener. signIn defaults to true, so a magic-link login always counts
     * as a sign-in.
     */
    private fun handleLoginResponse(
        userInfo: UserInfo,
        credential: UserCredential?,
        resultListener: SignInListener,
        signIn: Boolean = true
    ) {
        if (!userInfo.success) {
            var showSmartLockError = true
            // Errorcode 1107 with loginDetails.error 3111 shows the server's errormessage. 1107
            // with null or other loginDetails shows login_error. Any other code, such as 500,
            // shows generic_error and drops the credential.
            val error = when (userInfo.errorcode) {
                1102,
                1107 ->
                    if (userInfo.loginDetails != null && userInfo.loginDetails!!.error == 3111) {
                        userInfo.errormessage
                    } else {
                        FlipboardManager.instance().context.getString(StringResources.login_error)
                    }
                else -> {
                    // The credential is only passed on for the error codes above
                    showSmartLockError = false
                    FlipboardManager.instance().context.getString(StringResources.generic_error)
                }
            }

            // The error code is stringified for the event type. The literal true means errors from
            // this handler are always tracked with nav_from "signin", even when a sign-up called
            // it.
            notifyError(
                resultListener, SignInMethod.flipboard, error,
                userInfo.errorcode.toString(), true,
                if (showSmartLockError) credential else null
            )
        } else {
            // Experiments from the response are applied before the user object is built.
            ExperimentsManager.setExperiments(userInfo.experiments)
            // The response may nest the account in userInfo, and when that is null the top-level
            // object supplies userid, services and magazines.
            val linkedUserInfo = userInfo.userInfo ?: userInfo
            val newUser: User2 = User2(linkedUserInfo.userid)
            newUser.myServices = linkedUserInfo.myServices
            newUser.magazines = linkedUserInfo.magazines
            // The new user is installed here, ahead of the saveChanges and addSyncListener calls,
            // which go through currentUser.
            FlipboardManager.instance().user = newUser
            FlipboardManager.instance().currentUser.saveChanges()
            SectionRefresher.instance().d(DefaultSubscriber())
            // Success is not reported here. onSyncFinished ignores interim statuses, so the
            // listener hears nothing until the sync reaches a final state.
            FlipboardManager.instance().currentUser.addSyncListener { _, sync, _ ->
                onSyncFinished(resultListener, credential, sync, signIn)
            }
        }
    }

    private fun onSyncFinished(
        resultListener: SignInListener,
        credential: UserCredential?,
        sync: User2.SyncStatus,
        signIn: Boolean
    ) {
        // A failed sync is treated like a successful one: state is saved and success is reported
        // either way. Any other status is ignored, so the listener may be called again if a later
        // terminal status arrives.
        if (sync == User2.SyncStatus.SYNC_FAILED || sync == User2.SyncStatus.SYNC_SUCCEEDED) {
            FlipboardManager.instance().saveState()
            notifySuccess(resultListener, SignInMethod.flipboard, signIn, credential)
        }
    }

    private fun onRequestFailed(resultListener: SignInListener, throwable: Throwable) {
        // The message depends only on connectivity: network_error when offline, generic_error
        // otherwise. The throwable's contents are not used, and the error type is tracked as null.
        val message = if (!FlipboardManager.instance().hasNetworkConnection()) {
            FlipboardManager.instance().context.getString(StringResources.network_error)
        } else {
            FlipboardManager.instance().context.getString(StringResources.generic_error)
        }

        notifyError(resultListener, SignInMethod.flipboard, message, null, true)
    }

    private fun onMagicLinkFailed(resultListener: SignInListener, throwable: Throwable) {
        // Same message choice as onRequestFailed, applied to a failed magic-link login.
        val message = if (!FlipboardManager.instance().hasNetworkConnection()) {
            FlipboardManager.instance().context.getString(StringResources.network_error)
        } else {
            FlipboardManager.instance().context.getString(StringResources.generic_error)
        }

        notifyError(resultListener, SignInMethod.flipboard, message, null, true)
    }

    private fun notifyError(
        resultListener: SignInListener,
        signInMethod: SignInMethod,
        message: String?,
        errorCode: String?,
        signIn: Boolean,
        credential: UserCredential? = null
    ) {
        // Tracking happens synchronously. The listener call is deferred through doWhenReady, so
        // the event is submitted before the listener runs.
        trackSignInError(errorCode, signInMethod, signIn)
        FlipboardManager.instance().doWhenReady {
                resultListener.onError(message, credential)
            }
    }

    private fun notifySuccess(
        resultListener: SignInListener,
        signInMethod: SignInMethod,
        signIn: Boolean,
        credential: UserCredential?
    ) {
        // Example: a Smart Lock credential with isSavedCredential true adds smart_lock_usage_type
        // "saved_credential". With isSavedCredential false it adds "sign_in_hint". If
        // fromSmartLock is false, the parameter is omitted.
        val event = if (signIn) "logged_in" else "created_account"
        val parameters = Bundle()
        parameters.putString("method", signInMethod.name)
        if (credential != null && credential.fromSmartLock) {
            val smartLockUsageValue = if (credential.isSavedCredential) "saved_credential" else "sign_in_hint"
            parameters.putString("smart_lock_usage_type", smartLockUsageValue)
        }
        FlipboardManager.instance().analytics.logEvent(event, parameters)

        FlipboardManager.instance().doWhenReady {
                resultListener.onSuccess(signInMethod, signIn, credential)
            }
    }

    /* Magic Links section */

    /**
     * Requests a magic link from the server to authenticate the provided email address.
     */
    fun requestMagicLink(email: String, onRequestFinish: (String?) -> Unit) {
        // The request is made on IO and its result is observed on the main thread. onRequestFinish
        // then receives null on success or a message on failure.
        FlipboardManager.instance().flap.client.requestMagicLink(email)
            .subscribeOnIo()
            .observeOnMain()
            .E { flapObjectResult -> onMagicLinkRequestResult(onRequestFinish, flapObjectResult) }
            .C { throwable -> onMagicLinkRequestError(onRequestFinish, throwable) }
            .d(DefaultSubscriber<FlapObjectResult>())
    }

    private fun onMagicLinkRequestResult(
        onRequestFinish: (String?) -> Unit,
        result: FlapObjectResult
    ) {
        if (result.success) {
            // A null argument is the success signal for onRequestFinish.
            onRequestFinish.invoke(null)
        } else {
            val error = when (result.errorcode) {
                1102,
                1107 ->
                    FlipboardManager.instance().context.getString(StringResources.generic_error)
                else -> FlipboardManager.instance().context.getString(StringResources.generic_error)
            }
            onRequestFinish.invoke(error)
        }
    }

    private fun onMagicLinkRequestError(
        onRequestFinish: (String?) -> Unit,
        throwable: Throwable
    ) {
        // Thrown errors map to network_error only when there is no connection, and to
        // generic_error otherwise.
        val message = if (!FlipboardManager.instance().hasNetworkConnection()) {
            FlipboardManager.instance().context.getString(StringResources.network_error)
        } else {
            FlipboardManager.instance().context.getString(StringResources.generic_error)
        }
        onRequestFinish(message)
    }

    /**
     * Sign In with magic link token
     */
    fun signInWithMagicLink(email: String, token: String, resultListener: SignInListener) {
        // No credential is passed, so both callbacks receive a null credential and the analytics
        // record a sign-in.
        FlipboardManager.instance().flap.client.loginWithMagicLink(email, token)
            .subscribeOnIo()
            .E { profile -> handleLoginResponse(profile, null, resultListener) }
            .C { throwable -> onMagicLinkFailed(resultListener, throwable) }
            .d(DefaultSubscriber<UserInfo>())
    }

    /* General section */

    /**
     * Tracks/logs the first launch event for analytics/tracking purposes.
     */
    @JvmStatic
    fun trackFirstLaunch(navFrom: String) {
        // Activation is filed under branch_firstlaunch when the branch session is initialized, and
        // under firstlaunch otherwise.
        val category = if (branchSession.initialized)
            UsageEvent.EventCategory.branch_firstlaunch
        else
            UsageEvent.EventCategory.firstlaunch

        val event = UsageEvent.create(
            UsageEvent.EventAction.activated, category
        ).set(UsageEvent.CommonEventData.nav_from, navFrom)

        // Each ReferrerStore field is copied into the event and then cleared. A stored value is
        // therefore attached to at most one activation event, and null fields are skipped.
        val instance = ReferrerStore

        instance.method?.let {
            event.set(UsageEvent.CommonEventData.method, it)
            instance.method = null
        }
        instance.sectionId?.let {
            event.set(UsageEvent.CommonEventData.section_id, it)
            instance.sectionId = null
        }
        instance.referUrl?.let {
            event.set(UsageEvent.CommonEventData.refer_url, it)
            instance.referUrl = null
        }
        instance.url?.let {
            event.set(UsageEvent.CommonEventData.url, it)
            instance.url = null
        }
        // The three ad-tracking values are set on every activation event, whatever they return.
        event.set(UsageEvent.CommonEventData.tracker_token, AdTracking.trackerToken())
        event.set(UsageEvent.CommonEventData.ad_campaign, AdTracking.adCampaign())
        event.set(UsageEvent.CommonEventData.ad_group, AdTracking.adGroup())
        event.submit()
        SessionTracker.setSource(3)

        val parameters = Bundle()
        parameters.putString("source", navFrom)
        // The same activation is also logged to the analytics service, with navFrom as its
        // "source".
        FlipboardManager.instance().analytics.logEvent("activated", parameters)

        Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_TOKEN"))
    }

    /**
     * errorCode may be null, in which case the event's type is null. nav_from records "signin" or
     * "signup" from the signIn flag.
     */
    fun trackSignInError(errorCode: String?, signInMethod: SignInMethod, signIn: Boolean) {
        val event = UsageEvent.create(
            UsageEvent.EventAction.display_error, UsageEvent.EventCategory.general
        )
        event.set(UsageEvent.CommonEventData.type, errorCode)
        event.set(UsageEvent.CommonEventData.target_id, signInMethod)
        event.set(
            UsageEvent.CommonEventData.nav_from,
            if (signIn) "signin" else "signup"
        )
        event.submit()
    }

    fun signOut(isDataPartnerSignOut: Boolean, navFrom: String) {
        // A data-partner sign-out skips activation tracking and the InputStep reset. For other
        // sign-outs, trackFirstLaunch runs only if isLoggedIn is true, and the session source is
        // set directly otherwise.
        if (!isDataPartnerSignOut) {
            if (FlipboardManager.instance().isLoggedIn) {
                trackFirstLaunch(navFrom)
            } else {
                SessionTracker.setSource(3)
            }
            InputStep.reset()
        }

        // Every sign-out saves state, clears firstLaunch and removes the
        // key_playstore_flipit_redirect preference.
        FlipboardManager.instance().apply {
            saveState()
            firstLaunch = false
            preferences.edit().remove("key_playstore_flipit_redirect").apply()
        }
    }

    // UserCredential object. Handed back to the listener with the sign in result.

    class UserCredential(
        val email: String, val fullName: String?, val password: String,
        val idToken: String?, val fromSmartLock: Boolean, val isSavedCredential: Boolean
    )

    /* Username / password sign in section */
    fun signInWithPassword(
        usernameOrEmail: String,
        password: String,
        firstName: String?,
        lastName: String?,
        resultListener: SignInListener
    ) {
        /**
         * The source argument is "briefing_plus" when someone is already logged in and "flipboard"
         * otherwise. The request is wrapped by withUserStateSync before anything subscribes.
         */
        val createObservable = FlipboardManager.instance().flap.client
            .loginWithPassword(
                usernameOrEmail, firstName, password, null,
                if (FlipboardManager.instance().isLoggedIn) "briefing_plus" else "flipboard",
                lastName
            )
            .subscribeOnIo()
            .E { response ->
                onUsernameSignInResult(
                    resultListener,
                    usernameOrEmail,
                    firstName,
                    password,
                    lastName,
                    response
                )
            }
            .C { error -> onUsernameSignInError(resultListener, error) }
        /**
         * Subscribing starts the chain only after withUserStateSync has had the chance to place a
         * pending-state upsync in front of the login request.
         */
        withUserStateSync(createObservable)
            .d(DefaultSubscriber<UserInfo>())
    }

    private fun onUsernameSignInResult(
        resultListener: SignInListener,
        username: String,
        firstName: String?,
        password: String,
        lastName: String?,
        response: UserInfo?
    ) {
        // A null response is reported with a fixed message and no error code. The false argument
        // means errors in this flow are tracked as "signup".
        if (response == null) {
            notifyError(
                resultListener, SignInMethod.flipboard,
                "Unexpected null response from flap", null, false
            )
            return
        }
        // Server failures forward errormessage, but the error code is not tracked.
        if (!response.success) {
            notifyError(
                resultListener, SignInMethod.flipboard,
                response.errormessage, null, false
            )
        } else {
            ExperimentsManager.setExperiments(response.experiments)
            // Same fallback as handleLoginResponse: the nested userInfo is used when present, and
            // the top-level response otherwise.
            val userInfo = response.userInfo ?: response
            // check if we are getting a different user, then clear user state and load the one in the response
            if (userInfo.userid != FlipboardManager.instance().currentUser.id) {
                // different user than the saved state, use the user in the flap response
                val newUser = User2(userInfo.userid)
                // The listener is attached before the user is installed below, so sync statuses
                // raised after installation reach onSyncForSignIn.
                newUser.addSyncListener { _, sync, _ ->
                    onSyncForSignIn(
                        resultListener,
                        response,
                        username,
                        firstName,
                        password,
                        lastName,
                        userInfo,
                        sync
                    )
                }
                FlipboardManager.instance().user = newUser
            } else {
                // saved user is the same user as in the response
                val user = FlipboardManager.instance().currentUser
                // For the same user there is no sync wait and no saveState: services and magazines
                // are copied and success is reported at once. response.hasToc serves as the signIn
                // flag.
                user.myServices = userInfo.myServices
                user.magazines = userInfo.magazines
                // fromSmartLock is lastName != null. For example, a non-null lastName makes
                // notifySuccess add "sign_in_hint".
                val credential =
                    UserCredential(username, firstName, password, lastName, lastName != null, false)
                notifySuccess(resultListener, SignInMethod.flipboard, response.hasToc, credential)
            }
        }
    }

    private fun onUsernameSignInError(resultListener: SignInListener, throwable: Throwable) {
        // A transport error reaches the listener with a null message, and the event type is
        // tracked as null.
        notifyError(resultListener, SignInMethod.flipboard, null, null, false)
    }

    private fun onSyncForSignIn(
        resultListener: SignInListener,
        response: UserInfo,
        username: String,
        firstName: String?,
        password: String,
        lastName: String?,
        userInfo: UserInfo,
        sync: User2.SyncStatus
    ) {
        // Only SYNC_FAILED and SYNC_SUCCEEDED finish the flow. Other statuses leave the listener
        // waiting.
        if (sync == User2.SyncStatus.SYNC_FAILED // still load the services from the flap response even if sync fails
            || sync == User2.SyncStatus.SYNC_SUCCEEDED
        ) {
            val user = FlipboardManager.instance().currentUser
            user.myServices = userInfo.myServices
            user.magazines = userInfo.magazines
            // Stored, so that the signed-in user outlives the process (as on the credential path).
            FlipboardManager.instance().saveState()
            val credential =
                UserCredential(username, firstName, password, lastName, lastName != null, false)
            notifySuccess(resultListener, SignInMethod.flipboard, response.hasToc, credential)
        }
    }

    /* Social Network sign in section */
    // Sign In

    fun signInWithCredential(
        userCredential: UserCredential,
        signupWithCredentials: Boolean,
        resultListener: SignInListener
    ) {
        // The third argument is true when signing up and null otherwise. signIn is the negation of
        // signupWithCredentials, so a sign-up logs created_account.
        FlipboardManager.instance().flap.client
            .loginWithEmail(
                userCredential.email,
                userCredential.password,
                if (signupWithCredentials) true else null
            )
            .subscribeOnIo()
            .E { profile -> onCredentialSignInResult(userCredential, resultListener, profile, !signupWithCredentials) }
            .C { throwable -> onRequestFailed(resultListener, throwable) }
            .d(DefaultSubscriber<UserInfo>())
    }

    private fun onCredentialSignInResult(
        credential: UserCredential,
        resultListener: SignInListener,
        profile: UserInfo,
        signIn: Boolean
    ) {
        // Shares handleLoginResponse with the magic-link flow but passes the credential along, and
        // reports a sign-up as a new account.
        handleLoginResponse(profile, credential, resultListener, signIn)
    }

    // Sign Up (if getting a successful result here, will trigger the same steps as in the sign in)

    fun signUpWithCredentials(
        usernameOrEmail: String,
        password: String,
        displayName: String?,
        hasToc: Boolean,
        resultListener: SignInListener
    ) {
        // hasToc becomes signupWithCredentials. fromSmartLock is true whenever displayName is
        // non-null, which adds smart_lock_usage_type "sign_in_hint" to the success event.
        val credential = UserCredential(usernameOrEmail, null, password, displayName, displayName != null, false)
        signInWithCredential(credential, hasToc, resultListener)
    }

    /**
     * Signs in or up with a token of the given social media service.
     *
     * @param serviceIdentifier The social media service name
     * @param token The token of the service
     */

    fun signInWithService(
        serviceIdentifier: String, token: String, displayName: String?, email: String?,
        signupWithCredentials: Boolean, resultListener: SignInListener
    ) {
        // The identifier is parsed before the token check, so an unsupported value such as
        // "google" throws before any request is made or any listener call.
        val signInMethod = parseSignInMethod(serviceIdentifier)
        // A blank token, including whitespace only, is reported with type empty_token, and no
        // request is made.
        if (token.isBlank()) {
            notifyError(
                resultListener,
                signInMethod,
                null,
                UsageEvent.EventDataType.empty_token.name,
                signupWithCredentials
            )
            return
        }

        val observable = m_2(
            if (signupWithCredentials) {
                FlipboardManager.instance().flap.client
                    .loginWithService(serviceIdentifier, token, displayName, email)
            } else {
                FlipboardManager.instance().flap.client
                    .createAccountWithService(serviceIdentifier, token, displayName, email)
            }
        )
        // The chosen request is wrapped by withUserStateSync, so a logged-in user's pending state
        // can be upsynced first.
        withUserStateSync(observable)
            .subscribeOnIo()
            .E { response ->
                onServiceSignInResponse(
                    resultListener,
                    signInMethod,
                    signupWithCredentials,
                    response
                )
            }
            .C { error ->
                onServiceSignInError(
                    resultListener,
                    signInMethod,
                    signupWithCredentials,
                    error
                )
            }
            .d(DefaultSubscriber<UserInfo>())
    }

    @Throws(IllegalArgumentException::class)
    fun parseSignInMethod(serviceIdentifier: String): SignInMethod {
        // Only four identifiers are accepted. "flipboard" is not among them, and Google is matched
        // as "googleplus".
        return when (serviceIdentifier) {
            "facebook" -> SignInMethod.facebook
            "googleplus" -> SignInMethod.google
            "samsung" -> SignInMethod.samsung
            "twitter" -> SignInMethod.twitter
            else -> throw IllegalArgumentException("Service '$serviceIdentifier' is not supported!")
        }
    }

    private fun onServiceSignInResponse(
        resultListener: SignInListener,
        signInMethod: SignInMethod,
        signupWithCredentials: Boolean,
        response: UserInfo?
    ) {
        // A null response is tracked with the fixed type "empty_flap_response". A server failure
        // forwards both the server's message and its code.
        if (response == null) {
            notifyError(
                resultListener, signInMethod,
                "Unexpected null response from flap",
                "empty_flap_response", signupWithCredentials
            )
        } else if (!response.success) {
            notifyError(
                resultListener, signInMethod,
                response.errormessage, response.errorcode.toString(), signupWithCredentials
            )
        } else {
            ExperimentsManager.setExperiments(response.experiments)
            // Success is reported from syncUser's completion callback, whose arguments are
            // ignored, rather than directly from this handler.
            FlipboardManager.instance()
                .syncUser(response) { _, _, _ ->
                    onServiceSyncDone(
                        signupWithCredentials,
                        resultListener,
                        signInMethod,
                        response
                    )
                }
        }
    }

    private fun onServiceSyncDone(
        signupWithCredentials: Boolean,
        resultListener: SignInListener,
        signInMethod: SignInMethod,
        response: UserInfo
    ) {
        // State is saved only when signupWithCredentials is true. For the other branch the saving
        // is left to whatever syncUser does.
        if (signupWithCredentials) {
            // save state after a successful sign in
            FlipboardManager.instance().saveState()
        }
        // response.hasToc serves as the signIn flag, and service flows never pass a credential.
        notifySuccess(resultListener, signInMethod, response.hasToc, null)
    }

    private fun onServiceSignInError(
        resultListener: SignInListener,
        signInMethod: SignInMethod,
        signupWithCredentials: Boolean,
        throwable: Throwable
    ) {
        // throwable.message is used both as the shown message and as the tracked error type, and
        // it may be null.
        notifyError(
            resultListener, signInMethod, throwable.message,
            throwable.message, signupWithCredentials
        )
    }

    /**
     * Sets the account up after the login screen: a new account counts as the app's activation
     * (tracked as a first launch from [navFrom]); either way the first launch is over.
     */
    fun setupAccount(loggedInExistingAccount: Boolean, navFrom: String) {
        if (!loggedInExistingAccount) {
            trackFirstLaunch(navFrom)
        }
        FlipboardManager.instance().firstLaunch = false
    }

    /* General utility methods */

    /**
     * Checks if the current user object has any account details that are pending save up.
     */
    @JvmStatic
    fun hasPendingAccountDetails(): Boolean {
        // Returns true if either source reports pending details. When the preference is absent, it
        // counts as false.
        return FlipboardManager.instance().currentUser.hasUnsavedAccountDetails() ||
                FlipboardManager.instance().preferences.getBoolean(
                    "pref_pending_account_details",
                    false
                )
    }

    /**
     * For a logged in user with a pending user state, upsyncs that state before the given observable runs.
     * Otherwise the given observable is returned as it is.
     */
    private fun withUserStateSync(observable: m_2<UserInfo>): m_2<UserInfo> {
        // When nobody is logged in, the observable is returned untouched and no upsync hook is
        // installed.
        if (FlipboardManager.instance().isLoggedIn) {
            val user = FlipboardManager.instance().currentUser
            // The hook marks the user dirty and returns true each time it runs. It is installed
            // for every logged-in call, even when there is no pending state.
            user.setUpsyncHook {
                user.isDirty = true
                true
            }
            val pendingState = user.pendingState
            if (pendingState != null) {
                // Pending state is cleared only once the upsync succeeds, so it is kept if the
                // request fails.
                // Upsync errors are logged as non-fatal.
                return user.upsyncState(pendingState).E {
                    user.pendingState = null
                }.C { e ->
                    logNonFatal(
                        RuntimeException(
                            "Error upsyncing state before creating an account",
                            e
                        )
                    )
                }.O { observable }
            }
        }
        // Reached when not logged in or when there is no pending state to upsync.
        return observable
    }
}
