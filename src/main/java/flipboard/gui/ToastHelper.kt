package flipboard.gui

import android.app.Activity
import android.widget.Toast

/** Shows short messages at the bottom of the screen. */
object ToastHelper {
    fun showToast(activity: Activity, message: CharSequence) {
        activity.runOnUiThread { Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }
    }

    /** Shows [message] briefly, from any context (the settings screens' form). */
    fun show(context: android.content.Context, message: CharSequence) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
