package app

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Shows short messages at the bottom of a screen (Material snackbars), with or without an action. */
object SnackbarHelper {
    /** Shows the text [messageRes] over [parent] of [activity]; [duration] is a Snackbar length (0 = short). */
    @JvmStatic
    fun show(parent: View, activity: Activity, messageRes: Int, duration: Int) {
        Snackbar.make(parent, activity.getString(messageRes), lengthOf(duration)).show()
    }

    /** Shows the text [messageRes] over [parent] with an action button [actionRes] that runs [onAction]. */
    @JvmStatic
    fun showWithAction(parent: View, activity: Activity, messageRes: Int, actionRes: Int, onAction: () -> Unit) {
        Snackbar.make(parent, activity.getString(messageRes), Snackbar.LENGTH_LONG)
            .setAction(actionRes) { onAction() }
            .show()
    }

    private fun lengthOf(duration: Int) = if (duration == 0) Snackbar.LENGTH_SHORT else duration
}
