/*
 * Decides whether the thanks feature is offered, from config flags, the default locale's language
 * and the device model, and whether the current user's thanks account has type "all".
 */
package app.cache

import android.os.Build
import flipboard.model.ConfigService
import flipboard.service.Account
import flipboard.service.FlipboardManager
import flipboard.service.ServiceRegistry
import flipboard.service.config
import java.util.Locale

object ThanksChecker {
    @JvmStatic
    fun shouldShowThanks(): Boolean {
        // only for the US language
        val country = Locale.getDefault().language
        // Only the language is compared, so any English locale passes, e.g. en_GB. A device not on
        // the whitelist passes only with showThanksForNonSamsungDevices, and a missing thanks
        // service counts as not listed.
        return config.showThanks && country == Locale.US.language
                // other devices need to be whitelisted
                && (config.showThanksForNonSamsungDevices
                || (ServiceRegistry.servicesById["thanks"] as ConfigService?)?.whitelistedDeviceNames
            ?.contains(Build.MODEL) == true
        )
    }

    private val thanksAccount: Account?
        get() = FlipboardManager.instance().currentUser().findAccount("thanks")

    fun hasAllAccountType(): Boolean {
        val account = thanksAccount
        // Returns false when the user has no thanks account.
        return if (account !== null) account.type == "all" else false
    }
}
