// Stand-in for the Branch deep-link SDK (io.branch.sdk.android:library), which Maven Central serves
// only as an AAR. This build has no Branch service, so no short link can be made.
package io.branch.indexing

import android.content.Context
import android.os.Handler
import io.branch.referral.BranchError
import io.branch.referral.BranchLinkCreateListener
import io.branch.referral.util.LinkProperties

/** The content a link points to. */
class BranchUniversalObject {

    /**
     * Makes no link: calls [callback] on the main thread, as the SDK does, with a null url and an
     * error saying that links are unavailable.
     */
    @Suppress("UNUSED_PARAMETER")
    fun generateShortUrl(context: Context, linkProperties: LinkProperties, callback: BranchLinkCreateListener) {
        val error = BranchError("Short links are unavailable: this build has no Branch service")
        Handler(context.mainLooper).post { callback.onLinkCreate(null, error) }
    }
}
