package web

import flipboard.model.PostItem
import flipboard.service.FlipboardManager

/** The HTTP headers sent when an item's page is opened in a browser tab. */
object HeaderUtil {
    /** Tells the publisher the reader came from this app (an Android app referrer). */
    fun getHeaders(item: PostItem<*>): Map<String, String> =
        mapOf("Referer" to "android-app://" + FlipboardManager.instance.context.packageName)
}
