package app.dialog

import androidx.fragment.app.DialogFragment

/**
 * What a [MessageDialog] reports, each button closing the dialog: its buttons, a tap on one of its
 * list items, or its cancelling (back or a tap outside). Each does nothing unless overridden.
 */
abstract class DialogCallback : DialogListener() {
    /** The positive (confirm) button was tapped. */
    open fun onPositive(dialog: DialogFragment) {}

    /** The negative button was tapped. */
    open fun onNegative(dialog: DialogFragment) {}

    /** The dialog was cancelled without a button. */
    open fun onCancel(dialog: DialogFragment) {}

    /** The list item at [position] was tapped. */
    open fun onItemClick(dialog: DialogFragment, position: Int) {}

    final override fun onPositiveClick(dialog: DialogFragment) {
        dialog.dismiss()
        onPositive(dialog)
    }

    final override fun onNegativeClick(dialog: DialogFragment) {
        dialog.dismiss()
        onNegative(dialog)
    }
}
