package flipboard.service

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** Shows an error with a title and an OK button. */
object ErrorDialog {
    /** Shows the error over [activity]; with [finishActivity] the screen closes when the dialog does. */
    @JvmStatic
    fun show(activity: Activity, title: String?, message: String?, finishActivity: Boolean) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { if (finishActivity) activity.finish() }
            .show()
    }
}
