package flipboard.model

/**
 * A feed item checked to have what its kind needs to be shown and opened (an id, and a URL or a
 * section link where the kind needs one), wrapping the server's [FeedItem] as [legacyItem]. Each
 * kind is a subclass; [toValidItem] makes the right one or nothing.
 */
sealed class ValidItem<T : FeedItem>(val legacyItem: T) {
    val id: String
        get() = legacyItem.idString

    val sourceUrl: String
        get() = legacyItem.sourceURL ?: ""

    val moreStoriesSectionLink: ValidSectionLink?
        get() = legacyItem.moreStoriesUserSectionLink?.toValidSectionLink()

    val adMetricValues: Ad.MetricValues?
        get() = legacyItem.metricValues
}

/** An article. */
class PostItem<T : FeedItem>(item: T) : ValidItem<T>(item) {
    val ampUrl: String?
        get() = legacyItem.sourceAMPURL
}

class ImageItem<T : FeedItem>(item: T) : ValidItem<T>(item)

class VideoItem<T : FeedItem>(item: T) : ValidItem<T>(item)

class AlbumItem<T : FeedItem>(item: T) : ValidItem<T>(item)

/** A post of a social service. */
class StatusItem<T : FeedItem>(item: T) : ValidItem<T>(item)

/** A link to another section. */
class SectionLinkItem<T : FeedItem>(item: T, val sectionLink: ValidSectionLink) : ValidItem<T>(item)

/** The cover of the section the feed belongs to. */
class SectionCoverItem<T : FeedItem>(item: T) : ValidItem<T>(item)

/** A group of stories on one subject. */
class RoundupItem<T : FeedItem>(item: T) : ValidItem<T>(item)

/** An ad that shows [item]. */
class NativeAdItem<T : FeedItem>(wrapper: T, val item: ValidItem<T>) : ValidItem<T>(wrapper) {
    val flintAd: Ad?
        get() = legacyItem.flintAd
    val clickValue: String?
        get() = legacyItem.getClickValue()
    val clickTrackingUrls: List<String>?
        get() = legacyItem.getClickTrackingUrls()
}

/**
 * The valid form of this item, or null when it lacks an id or what its kind needs: an ad becomes a
 * [NativeAdItem] around the valid form of the item it shows.
 */
fun FeedItem.toValidItem(): ValidItem<FeedItem>? {
    if (id.isNullOrEmpty()) return null
    if (flintAd != null && refersTo != null) {
        val inner = refersTo!!.toValidItem() ?: return null
        return NativeAdItem(this, inner)
    }
    return when {
        type == "section" -> section?.toValidSectionLink()?.let { SectionLinkItem(this, it) }
        isSectionCover -> SectionCoverItem(this)
        type == "image" -> ImageItem(this)
        type == "album" -> AlbumItem(this)
        isVideo -> VideoItem(this)
        isStatus -> StatusItem(this)
        isGroup && groupType == "roundup" -> RoundupItem(this)
        isPost -> if (sourceURL.isNullOrEmpty()) null else PostItem(this)
        else -> null
    }
}
