package app.cache

import flipboard.model.Ad
import flipboard.model.FeedItem
import io.reactivex.rxjava3.core.Completable

/**
 * Checks that an ad may stand beside items: an item whose title or excerpt names one of the ad's
 * brand-safety keys makes the place unsafe.
 */
object BrandSafetyChecker {
    /** Completes when every item is safe beside [ad], else fails. */
    fun checkItems(items: List<FeedItem>, ad: Ad, keys: List<String>?): Completable = Completable.fromAction {
        val unsafe = items.firstOrNull { item ->
            val text = listOfNotNull(item.title, item.excerptText).joinToString(" ")
            keys.orEmpty().any { key -> text.contains(key, ignoreCase = true) }
        }
        if (unsafe != null) throw IllegalStateException("Item ${unsafe.id} is not brand safe for ad ${ad.ad_id}")
    }
}
