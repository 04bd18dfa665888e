package app.cache

import androidx.fragment.app.DialogFragment
import app.dialog.DialogCallback
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager

/**
 * When the dialog is confirmed, removes the given section link from the current user; other
 * buttons do nothing.
 */
internal class RemoveSectionLinkCallback(private val link: FeedSectionLink) : DialogCallback() {

    override fun onPositive(dialog: DialogFragment) {
        FlipboardManager.instance.user.removeSectionLink(link)
    }
}
