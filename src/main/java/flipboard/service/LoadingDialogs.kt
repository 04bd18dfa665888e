package flipboard.service

import flipboard.activities.FlipboardActivity

/** A screen's loading dialog (FlipboardActivity's), under the names the views call it by. */
object LoadingDialogs {
    /** Shows [activity]'s loading dialog; [tag] names the wait it covers (a screen shows one at a time). */
    fun show(activity: FlipboardActivity, tag: String = "loading") = activity.loadingDialog().show()

    /** Closes [activity]'s loading dialog, if one is shown ([tag] as given to [show]). */
    fun dismiss(activity: FlipboardActivity, tag: String) = activity.dismissLoadingDialog()
}
