// Stand-in for the Branch deep-link SDK (io.branch.sdk.android:library), which Maven Central serves
// only as an AAR. This build has no Branch service: a link is made from the link's own data instead
// of a short link.
package io.branch.indexing

import android.content.Context
import android.net.Uri
import android.os.Handler
import io.branch.referral.BranchLinkCreateListener
import io.branch.referral.util.LinkProperties

/** The content a link points to. */
class BranchUniversalObject {

    /**
     * Calls [callback] on the main thread, as the SDK does, with a link made from the control
     * parameters: the desktop URL (or the app's web address) with the others as its query.
     */
    fun generateShortUrl(context: Context, linkProperties: LinkProperties, callback: BranchLinkCreateListener) {
        val params = linkProperties.controlParams
        val link = Uri.parse(params["\$desktop_url"] ?: "https://www.newsapp.example/").buildUpon()
        params.filter { !it.key.startsWith("$") && it.value != null }.forEach { link.appendQueryParameter(it.key, it.value) }
        Handler(context.mainLooper).post { callback.onLinkCreate(link.build().toString(), null) }
    }
}
