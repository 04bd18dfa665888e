package app.cache

import android.view.View
import androidx.fragment.app.DialogFragment
import app.dialog.DialogCallback
import flipboard.model.FeedItem
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User2
import rx.DefaultSubscriber
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Carries out an item flag once the dialog is confirmed. It optionally hides the item locally,
 * posts a FLAGGED_ITEM status event, sends the flag request and then calls the confirm listener.
 * Negative and cancel both lead only to the cancel listener.
 */
internal class FlagItemCallback(private val hideItem: Boolean,
                                private val item: FeedItem,
                                private val section: Section,
                                private val reportSource: String?,
                                private val confirmListener: View.OnClickListener?,
                                private val cancelListener: View.OnClickListener?) : DialogCallback() {
    override fun onPositive(dialog: DialogFragment) {
        if (hideItem) {
            FlipboardManager.instance.user.hideItem(item)
        }
        FlipboardManager.instance.user.statusEvents.post(User2.StatusEvent(User2.StatusType.FLAGGED_ITEM, item))
        // The item's own report target wins; the current section's identifier is only the fallback
        // when the item returns null.
        val sectionIdToReport = item.getSectionIdToReportWhenFlagged() ?: section.sectionIdentifier
        val feedItemSocialId = item.feedItemSocialId
        (if (item.isSectionCover) {
            FlipboardManager.instance.flapClient.api.flagItem(null, sectionIdToReport, null, reportSource, null, null)
        } else {
            // Posts in a group section are always reported with the source "reportGroupPost",
            // overriding whatever reportSource was passed in.
            val pageSource = if (section.isGroup) "reportGroupPost" else reportSource
            FlipboardManager.instance.flapClient.api.flagItem(feedItemSocialId, sectionIdToReport, item.sourceURL, pageSource, null, null)
        })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (it.success) {
                        SocialHelper.log.i("successfully flagged item $feedItemSocialId")
                    } else {
                        Logger.main.w("failed to flag $feedItemSocialId")
                    }
                }
                .doOnError {
                    Logger.main.w("failed to flag $feedItemSocialId")
                }
                .subscribe(DefaultSubscriber<FlipboardBaseResponse>())
        // Runs right after subscribing, without waiting for the server's answer, so the listener
        // cannot tell whether the flag succeeded.
        confirmListener?.onClick(null)
    }

    override fun onNegative(dialog: DialogFragment) {
        cancelListener?.onClick(null)
    }

    /**
     * Dismissing the dialog is treated the same as pressing the negative button.
     */
    override fun onCancel(dialog: DialogFragment) {
        cancelListener?.onClick(null)
    }
}
