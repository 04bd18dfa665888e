package flipboard.gui

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * The bar at the bottom of a screen that tells the user what just happened (an item shared, a
 * removal that failed): a short snackbar over the activity's content.
 */
class AlertBar(private val activity: Activity) {
    /** Shows [message] for a short while. */
    fun show(message: String) {
        val content: View = activity.findViewById(android.R.id.content) ?: return
        Snackbar.make(content, message, Snackbar.LENGTH_SHORT).show()
    }

    /** Shows [message]; [iconRes] names an icon to show with it, or 0 for none. */
    fun showMessage(iconRes: Int, message: String) {
        show(message)
    }
}
