package app.cache

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Shows [text] in a snackbar on [view] for [duration] (a Snackbar LENGTH_ constant or ms). */
fun showSnackbar(view: View, text: CharSequence, duration: Int) {
    Snackbar.make(view, text, duration).show()
}
