package app.cache

import android.content.Context
import flipboard.model.LengthenURLResponse

/** Checks and opens the full URL of a store referral. */
object ReferralUtil {
    fun isValid(response: LengthenURLResponse?): Boolean = response != null && response.success && !response.result.isNullOrBlank()

    fun handle(context: Context, url: String?, navFrom: String, extras: android.os.Bundle?) {
        UrlRouter.open(context, url, navFrom, extras)
    }
}
