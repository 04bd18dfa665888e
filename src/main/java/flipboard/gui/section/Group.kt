package flipboard.gui.section

import android.os.Parcel
import android.os.Parcelable
import flipboard.model.FeedItem
import flipboard.model.PageTemplate
import flipboard.service.AdManager2
import flipboard.service.Section
import json.JsonUtil

/**
 * One page of a section's feed: the items it shows in a [template], and what kind of page it is.
 * Pages are kept across a screen's restart as parcels (items as JSON).
 */
class Group internal constructor(
    val sectionId: String,
    val template: PageTemplate,
    val items: List<FeedItem>,
    val pageType: PageType,
    val pagebox: Pagebox?,
    /** No item on the page keeps an ad with brand-safety rules off it. */
    val isBrandSafetyOk: Boolean
) : Parcelable {

    /** The full page ad the page shows, for ad pages. */
    var ad: AdManager2.AdHolder? = null

    /** The franchise (a titled run of items) the page belongs to, if any. */
    var franchiseMeta: FranchiseMeta? = null

    constructor(section: Section, template: PageTemplate, items: List<FeedItem>, pageType: PageType) :
        this(section.remoteId, template, items.toList(), pageType, null, items.none { it.flintAd != null })

    constructor(section: Section, template: PageTemplate, item: FeedItem, pageType: PageType) :
        this(section, template, listOf(item), pageType)

    /** A page rebuilt from an earlier one (its [pagebox]) for a [width] x [height] page. */
    constructor(
        section: Section, template: PageTemplate, items: List<FeedItem>, pagebox: Pagebox?,
        isBrandSafetyOk: Boolean, width: Int, height: Int, isAd: Boolean
    ) : this(section.remoteId, template, items.toList(), if (isAd) PageType.AD else PageType.REGULAR,
        pagebox?.takeIf { it.width == width && it.height == height } ?: Pagebox(width, height), isBrandSafetyOk)

    enum class PageType { REGULAR, FAVORITE_COVER, AD, LOADING, SECTION_END }

    /** The page size a page was laid out for. */
    class Pagebox(val width: Int, val height: Int)

    /** A titled run of items that the reader can remove from the feed. */
    class FranchiseMeta(val title: String?, val item: FeedItem?)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sectionId)
        dest.writeString(template.name)
        dest.writeInt(template.numberOfItems)
        dest.writeString(pageType.name)
        dest.writeString(JsonUtil.toJson(items))
        dest.writeInt(if (isBrandSafetyOk) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Group> {
        override fun createFromParcel(source: Parcel): Group {
            val sectionId = source.readString() ?: ""
            val template = PageTemplate(source.readString() ?: "", source.readInt())
            val pageType = PageType.valueOf(source.readString() ?: PageType.REGULAR.name)
            val items = JsonUtil.fromJson(source.readString() ?: "[]", Array<FeedItem>::class.java)?.toList() ?: emptyList()
            return Group(sectionId, template, items, pageType, null, source.readInt() == 1)
        }

        override fun newArray(size: Int): Array<Group?> = arrayOfNulls(size)
    }
}

/** The items that are on none of these pages. */
fun Sequence<FeedItem>.withoutItemsIn(groups: List<Group>): Sequence<FeedItem> {
    val grouped = groups.flatMapTo(HashSet()) { it.items }
    return filterNot { it in grouped }
}
