package widgets

import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar

/** Short messages at the bottom of a screen. */
object SnackbarUtils {
    /**
     * Shows string [resId] under [view] for [duration] (a Snackbar length). Where the theme can't
     * draw a Snackbar, a toast says it instead; no view, nothing shown.
     */
    @JvmStatic
    fun show(view: View?, resId: Int, duration: Int) {
        if (view == null) return
        try {
            Snackbar.make(view, resId, duration).show()
        } catch (e: IllegalArgumentException) {
            Toast.makeText(view.context, resId, if (duration == Snackbar.LENGTH_LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }
}
