package flipboard.gui

import android.content.Context
import android.widget.Toast

/** Shows short messages at the bottom of the screen. */
object Toaster {
    /** Shows [message] briefly. */
    @JvmStatic
    fun show(context: Context, message: CharSequence) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Shows an error [message], a little longer than a plain one. */
    @JvmStatic
    fun showError(context: Context, message: CharSequence) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
