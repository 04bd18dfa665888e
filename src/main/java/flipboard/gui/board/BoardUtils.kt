package flipboard.gui.board

import android.app.Activity
import android.content.Intent
import android.net.Uri
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

/** Settings of how ads are placed in feeds, and the ad-options page. */
object BoardUtils {
    private val prefs
        get() = FlipboardManager.instance.sharedPreferences

    /** Ads go within this many pages of where they are due. */
    fun adInsertionRange(): Int = prefs.getInt("pref_key_ad_insertion_range", 3)

    /** Pages are built this many pages ahead of the reader, so ads have room. */
    fun adLookahead(): Int = prefs.getInt("pref_key_ad_lookahead", 2)

    fun isBrandSafetyEnabled(): Boolean = prefs.getBoolean("pref_key_brand_safety", false)

    /** Ads show an icon that opens their options (why this ad, report it). */
    fun isAdOptionsEnabled(): Boolean = prefs.getBoolean("pref_key_ad_options", true)

    /** Opens the page about an ad; the ad's own link when it has one. */
    fun showAdOptions(activity: Activity, section: Section?, item: FeedItem, anchor: android.view.View) {
        val url = item.flintAd?.item?.sourceURL ?: item.sourceURL ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
