package commentary

import app.commentary.FLImage

/**
 * The item a comment thread is about, as the comment sheet's header shows it: its social ids, the
 * magazine it was flipped into, who flipped it with which caption, its image and date (seconds).
 */
data class CommentItem(
    val magazineSocialId: String? = null,
    val commentSocialId: String? = null,
    val authorComment: CommentAuthor? = null,
    val commentText: String? = null,
    val magazineSocialSection: String? = null,
    val magazineTitle: String = "",
    val prettyDate: String? = null,
    val createDate: Long? = null,
    val authorMagazine: CommentAuthor? = null,
    val image: FLImage? = null,
    val magazineSectionIdToReportWhenFlagged: String? = null,
    val service: String? = null,
    val link: String? = null
) {
    /** The social id that the item's comments hang on (fetch, reply, delete and flag). */
    val id: String? get() = commentSocialId ?: magazineSocialId

    /** The header's title: the item's title. */
    val title: String get() = magazineTitle

    /** The header's subtitle: the item's attribution line. */
    val subtitle: String? get() = prettyDate

    /** The header's image. */
    val avatar: FLImage? get() = image

    /** Whose caption the header shows: the flipper with commentary, else the item's author. */
    val author: CommentAuthor? get() = authorComment ?: authorMagazine

    /** The caption under the header. */
    val caption: String? get() = commentText

    /** When the item was created, in seconds. */
    val timestamp: Long? get() = createDate

    /** Where the item was flipped into, named beside the caption's author. */
    val replyLabel: String? get() = magazineSocialSection
}
