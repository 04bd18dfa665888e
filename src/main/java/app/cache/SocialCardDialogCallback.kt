package app.cache

import androidx.fragment.app.DialogFragment
import app.dialog.DialogCallback
import flipboard.activities.FlipboardActivity
import flipboard.util.ActivityLauncher

/**
 * When the dialog is confirmed, asks ActivityLauncher to launch the "social_card" destination from
 * the given activity.
 */
internal class SocialCardDialogCallback(private val activity: FlipboardActivity) : DialogCallback() {
    override fun onPositive(dialog: DialogFragment) {
        ActivityLauncher.launch(activity, "social_card")
    }
}
