package account

import app.cache.SignInApi
import events.EventBus
import flipboard.service.FlipboardManager

/** Account happenings that other parts of the app listen for, and the state around them. */
object AccountEvents {
    /** Sign-ins as they happen. */
    @JvmStatic
    val eventBus = EventBus<LoginEvent>()

    /** Ends the first launch: the user has an account now. */
    @JvmStatic
    fun completeFirstLaunch() {
        FlipboardManager.instance.endFirstLaunch()
    }

    /** Whether a new account's details (name, username, bio) are still to be entered. */
    @JvmStatic
    fun hasPendingAccountDetails(): Boolean = SignInApi.hasPendingAccountDetails()
}
