package gallenex

import flip.urlpicker.ComposeDialog

/**
 * A compose dialog that asks its subclass what closing means (for instance, to confirm before
 * unsaved input is dropped): back and the close button call [onCloseRequested].
 */
abstract class ComposeDialogFragment : ComposeDialog() {
    /** Back or the close button was pressed. */
    abstract fun onCloseRequested()

    override fun closeDialog() {
        onCloseRequested()
    }
}
