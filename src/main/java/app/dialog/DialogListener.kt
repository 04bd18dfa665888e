package app.dialog

import androidx.fragment.app.DialogFragment

/**
 * Hears a [MessageDialog]'s buttons and its showing and dismissal. A listener that handles a
 * button also decides whether the dialog closes (it calls dismiss()); every callback does nothing
 * by default.
 */
open class DialogListener {
    open fun onPositiveClick(dialog: DialogFragment) {}

    open fun onNegativeClick(dialog: DialogFragment) {}

    open fun onNeutralClick(dialog: DialogFragment) {}

    /** A single-choice entry was picked. */
    open fun onSingleChoiceClick(dialog: DialogFragment, index: Int) {}

    open fun onShow(dialog: DialogFragment) {}

    open fun onDismiss(dialog: DialogFragment) {}
}
