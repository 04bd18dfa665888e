package flipboard.gui

import android.content.Context
import android.widget.Toast

/** Short messages at the bottom (or where set) of the screen: plain, success or error. */
class Toaster(private val context: Context) {
    private var gravity: Triple<Int, Int, Int>? = null

    /** Where the next message shows: a Gravity value and offsets. */
    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        this.gravity = Triple(gravity, xOffset, yOffset)
    }

    /** Shows [message]; [iconRes] names an icon to show with it, or 0 for none. */
    fun show(iconRes: Int, message: String) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        gravity?.let { (g, x, y) -> toast.setGravity(g, x, y) }
        toast.show()
    }

    fun showSuccess(message: String) = show(0, message)

    fun showError(message: String) = show(0, message)

    companion object {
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
}
