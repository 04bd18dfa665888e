/*
 * Looks up the browser that offers custom tabs; with none, hands the page to the caller's
 * fallback, else opens it in that browser's tab with the extra request headers.
 */
package helpers

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.Browser
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

/** Opens pages in a browser's custom tab, or another way when no browser offers one. */
object CustomTabsLauncher {
    fun open(
        activity: Activity, intent: CustomTabsIntent, uri: Uri, headers: Map<String, String>,
        fallback: (Context?, Uri?) -> Unit
    ) {
        // With no package list given, this returns the user's default browser if it supports
        // custom tabs, else another one that does, or null.
        val browser = CustomTabsClient.getPackageName(activity, null)
        if (browser == null) {
            fallback(activity, uri)
            return
        }
        intent.intent.setPackage(browser)
        // Each header becomes a string entry of the Bundle, which the browser adds to the page
        // request.
        intent.intent.putExtra(Browser.EXTRA_HEADERS, Bundle().apply { headers.forEach { (k, v) -> putString(k, v) } })
        intent.launchUrl(activity, uri)
    }
}
