package flipboard.gui.board

import flipboard.model.Ad
import flipboard.service.AdManager2

/** Ads of boards and feeds: which ones carry brand-safety rules, and freeing a shown ad's view. */
object BoardAds {
    /** An ad sold with brand-safety rules, which may only stand beside safe pages. */
    fun isBrandSafetyAd(ad: Ad): Boolean = ad.ad_type == "brand_safety"

    /** Lets go of the web view of an ad that is no longer shown. */
    fun release(adHolder: AdManager2.AdHolder) {
        adHolder.mraidView = null
    }
}
