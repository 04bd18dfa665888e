/*
 * Turns a feed item and its section into the CommentItem the comment sheet shows: toCommentaryItem
 * builds the header attribution, picks which referring item supplies the commenting author, and
 * maps both authors and the images through toAuthorModel and toImageModel. The object keeps no
 * state.
 */
package app.commentary2

import android.content.Context
import util.ContextUtils
import flipboard.gui.section.SectionItemHelper
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.service.Section
import commentary.CommentAuthor
import commentary.CommentItem
import app.commentary.FLImage
import ql.ColorResources

object CommentaryItemMapper {
    /**
     * Copies each image field one to one, only renaming the snake_case size fields.
     */
    private fun toImageModel(image: Image) = FLImage(
        originalURL = image.originalURL,
        smallURL = image.smallURL,
        mediumURL = image.mediumURL,
        largeURL = image.largeURL,
        xlargeURL = image.xlargeURL,
        originalWidth = image.original_width,
        originalHeight = image.original_height,
        attribution = image.attribution,
        canSaveImage = image.canSaveImage
    )

    /**
     * Converts FeedItem to a social commentary item.
     */
    fun toCommentaryItem(context: Context, item: FeedItem, section: Section): CommentItem {
        // May be null, in which case prettyDate is null too.
        val feedItemHeaderAttribution: CharSequence? = SectionItemHelper.buildItemAttribution(context,
            section,
            item,
            ContextUtils.resolveColor(context, ColorResources.headerAttributionColor),
            false,  true, false

            )

        // Stays null unless the last referring item is an attribution add; then authorComment and
        // magazineSocialSection come out null.
        var refByItem: FeedItem? = null;
        val refByItems = item.referredByItems

        val authorRefItem: FeedItem? = refByItems?.lastOrNull();
        if (authorRefItem?.isAttributionAdd == true) {
            val hasCommentary = !authorRefItem.authorSectionLink?.shortSummary.isNullOrEmpty() || !authorRefItem.plainText.isNullOrEmpty();
                if (!hasCommentary) { // no commentary on the last item, take the last distinct author of the same type
                    // distinctBy keeps each username's first occurrence, so with usernames A, B, A
                    // of the same type the list becomes A, B and B is taken; an empty result
                    // leaves refByItem null.
                    refByItem = refByItems.filter{it.type == authorRefItem.type}.distinctBy { it.authorUsername }.lastOrNull()
                } else {
                    refByItem = authorRefItem;
                }
        }

        // The comment text comes from the item's original; a missing title becomes an empty
        // string.
        return CommentItem(
            magazineSocialId = item.itemActivityId,
            commentSocialId = item.feedItemSocialId,
            authorComment = toAuthorModel(refByItem),
            commentText = item.findOriginal().plainText,
            magazineSocialSection = refByItem?.magazineSectionLink?.title,
            magazineTitle = item.strippedTitle ?: "",
            prettyDate = feedItemHeaderAttribution?.toString(),
            createDate = item.dateCreated,
            authorMagazine = toAuthorModel(item),
            image = item.availableImage?.let { toImageModel(it) },
            magazineSectionIdToReportWhenFlagged = item.getSectionIdToReportWhenFlagged(),
            service = section.service,
            link = item.sourceURL
        )
    }

    /**
     * Converts author in comment chain into model object
     */
    fun toAuthorModel(item: FeedItem?): CommentAuthor? {
        // A null item gives a null author, and a missing author image gives a null image.
        return item?.let { i ->
            CommentAuthor(
                displayName = i.authorDisplayName,
                userId = i.authorUsername,
                image = i.authorImage?.let {img -> toImageModel(img) }
            )
        }
    }
}
