/*
 * On confirm, builds one muted-author record from the profile's section link and hands it to the
 * current user's mutes.
 */
package app.cache

import androidx.fragment.app.DialogFragment
import app.dialog.DialogCallback
import flipboard.model.FeedSectionLink
import flipboard.model.UserState
import flipboard.service.FlipboardManager

/** Confirming the mute prompt mutes the profile's author for the user. */
internal class MuteProfileCallback(private val profileSectionLink: FeedSectionLink) : DialogCallback() {
    override fun onPositive(dialog: DialogFragment) {
        val mutedAuthor = UserState.MutedAuthor()
        // The link's user id is preferred; its remote id is used when that is null.
        mutedAuthor.authorID = profileSectionLink.userID ?: profileSectionLink.remoteid
        mutedAuthor.authorUsername = profileSectionLink.username
        mutedAuthor.authorDisplayName = profileSectionLink.title
        // A link with no service gets the default service name.
        mutedAuthor.serviceName = profileSectionLink.service ?: "flipboard"
        FlipboardManager.instance.user.muteAuthors(listOf(mutedAuthor))
    }
}
