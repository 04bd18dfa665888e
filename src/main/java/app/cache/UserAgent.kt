package app.cache

import flipboard.service.FlipboardManager

/**
 * The user agent the app's web content sends: the WebView's [defaultUserAgent] with the app's
 * package and version added, so servers can tell the app from a browser.
 */
fun formatFlipboardAndroidUserAgent(defaultUserAgent: String): String {
    val manager = FlipboardManager.instance
    val appToken = manager.context.packageName + "/" + manager.getVersionName()
    return if (defaultUserAgent.isEmpty()) appToken else "$defaultUserAgent $appToken"
}
