/*
 * Classifies a feed item by the item_why and franchise_source entries of its additionalUsage map,
 * and a missing map or key makes every check false. The social checks need exact item_why values.
 * The phantom check also searches the current user's sections.
 */
package app.cache

import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

fun FeedItem.isFromSocialFollow(): Boolean {
    val reason = this.additionalUsage?.get("item_why")
    return reason == "person_follow" || reason == "person_follow_like"
}

// A follow-driven item whose franchise source is not among the user's sections.
fun FeedItem.isPhantomFollow(): Boolean {
    val reason = this.additionalUsage?.get("item_why")
    val franchiseSource = this.additionalUsage?.get("franchise_source")
    // Matching is a case-insensitive substring test, so "Follow" anywhere counts, and both values
    // must be Strings or the result is false.
    if (reason is String && reason.contains("follow", true) && franchiseSource is String) {
        val existingSection = FlipboardManager.instance.user.getSections().find {
            Section.sectionIdsMatch((it as Section).sectionId, franchiseSource)
        }
        if (existingSection == null) {
           return true
        }
    }
    return false
}

fun FeedItem.isFromSocialFollowFlip(): Boolean {
    val reason = this.additionalUsage?.get("item_why")
    return reason == "person_follow"
}

fun FeedItem.isFromSocialFollowLike(): Boolean {
    val reason = this.additionalUsage?.get("item_why")
    return reason == "person_follow_like"
}
