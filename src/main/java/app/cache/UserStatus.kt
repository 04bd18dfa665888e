package app.cache

import flipboard.service.FlipboardManager

/** Whether the person using the app has used it before this install's first launch ended. */
object UserStatus {
    val isExistingUser: Boolean
        get() = !FlipboardManager.instance.isFirstLaunch()
}
