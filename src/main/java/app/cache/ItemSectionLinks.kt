package app.cache

import flipboard.model.FeedItem
import flipboard.model.ValidSectionLink
import flipboard.model.toValidSectionLink

/** The section links an item carries, in their checked form. */
object ItemSectionLinks {
    /** The link to the section of the item's author (its publisher or curator), if it has a valid one. */
    fun getAuthorSectionLink(item: FeedItem): ValidSectionLink? = item.authorSectionLink?.toValidSectionLink()
}
