/*
 * Routes each list-item tap in the dialog to the listener at the same index, passing the dialog's
 * underlying Dialog and the tapped position.
 */
package app.cache

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import app.dialog.DialogCallback

class ButtonClickCallback(private val listeners: ArrayList<DialogInterface.OnClickListener>) : DialogCallback() {

    override fun onItemClick(dialog: DialogFragment, position: Int) {
        // A position beyond the list's size throws IndexOutOfBoundsException, so the listeners
        // must line up one-to-one with the dialog's items.
        listeners[position].onClick(dialog.dialog, position)
    }
}
