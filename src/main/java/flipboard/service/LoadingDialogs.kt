package flipboard.service

import android.app.Activity
import android.app.Dialog
import app.R
import app.dialog.ProgressDialog
import java.util.WeakHashMap

/** The loading dialogs that screens show while they wait, one per screen and tag. */
object LoadingDialogs {
    private val shown = WeakHashMap<Activity, MutableMap<String, Dialog>>()

    /** Shows a loading dialog over [activity] under [tag] (replacing one shown under it). */
    fun show(activity: Activity, tag: String = "loading") {
        dismiss(activity, tag)
        if (activity.isFinishing) return
        shown.getOrPut(activity) { HashMap() }[tag] = ProgressDialog(activity, R.string.loading_message).apply { show() }
    }

    /** Closes the loading dialog shown over [activity] under [tag], if any. */
    fun dismiss(activity: Activity, tag: String) {
        shown[activity]?.remove(tag)?.dismiss()
    }
}
