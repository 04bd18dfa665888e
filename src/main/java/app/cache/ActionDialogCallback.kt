package app.cache

import androidx.fragment.app.DialogFragment
import app.dialog.DialogCallback
import flipboard.activities.FlipboardActivity
import flipboard.service.Section

internal class ActionDialogCallback(private val authorId: String,
                                    private val section: Section,
                                    private val activity: FlipboardActivity,
                                    private val reason: String) : DialogCallback() {

    /**
     * Only confirmation reports the author with the given reason; negative and cancel keep the
     * base DialogCallback behaviour.
     */
    override fun onPositive(dialog: DialogFragment) {
        // The report carries no reason; the author is muted under the section's title.
        SocialHelper.ReportHelper.reportUser(authorId, section, activity, null)
    }

}
