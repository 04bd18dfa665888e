package app.cache

import android.content.Context
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

/** Usage events of the login screen, the remembered sign-in method and the offline check. */
object SignInManager {
    private const val KEY_LAST_METHOD = "key_last_sign_in_method"

    /** The login screen opened on [stepName]. */
    @JvmStatic
    fun trackLoginEnter(inFirstLaunch: Boolean, stepName: String, navFrom: String, category: UsageEvent.EventCategory) {
        UsageEvent.create(UsageEvent.EventAction.enter, category)
            .set(UsageEvent.CommonEventData.type, stepName)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.method, if (inFirstLaunch) UsageEvent.MethodEventData.unknown else previousSignInMethod())
            .submit()
    }

    /**
     * The login screen closed on [stepName]; [success] is 1 after a sign-in with [signInMethod]
     * (which is then remembered), else 0.
     */
    @JvmStatic
    fun trackLoginExit(
        inFirstLaunch: Boolean,
        category: UsageEvent.EventCategory,
        stepName: String,
        navFrom: String,
        signInMethod: SignInApi.SignInMethod?,
        loggedInExistingAccount: Boolean,
        credential: SignInApi.UserCredential?,
        success: Int
    ) {
        if (signInMethod != null && success == 1) {
            FlipboardManager.instance.sharedPreferences.edit().putString(KEY_LAST_METHOD, signInMethod.name).apply()
        }
        UsageEvent.create(UsageEvent.EventAction.exit, category)
            .set(UsageEvent.CommonEventData.type, stepName)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.target_id, signInMethod)
            .set(
                UsageEvent.CommonEventData.method,
                if (loggedInExistingAccount) UsageEvent.MethodEventData.existing_user else UsageEvent.MethodEventData.new_user
            )
            .set(UsageEvent.CommonEventData.success, success)
            .set(UsageEvent.CommonEventData.promoted, credential?.fromSmartLock ?: false)
            .submit()
    }

    /** The user started signing in with [signInMethod]. */
    @JvmStatic
    fun trackSignInStarted(inFirstLaunch: Boolean, category: UsageEvent.EventCategory, navFrom: String, signInMethod: SignInApi.SignInMethod) {
        UsageEvent.create(UsageEvent.EventAction.tap_create, category)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.target_id, signInMethod)
            .submit()
    }

    /** Whether the device is offline; then signing in can't work. */
    @JvmStatic
    fun isOffline(context: Context): Boolean = !FlipboardManager.instance.hasNetworkConnection()

    /** The method of the last successful sign-in on this device, or "unknown". */
    @JvmStatic
    fun previousSignInMethod(): String =
        FlipboardManager.instance.sharedPreferences.getString(KEY_LAST_METHOD, null) ?: UsageEvent.MethodEventData.unknown.name

    /** Whether a new account's details are still to be entered. */
    @JvmStatic
    fun hasPendingAccountDetails(): Boolean = SignInApi.hasPendingAccountDetails()

    /** Following and the like need an account the user has not made yet (they are anonymous). */
    fun isLoginRequired(): Boolean = FlipboardManager.instance.user.isAnonymous()
}
