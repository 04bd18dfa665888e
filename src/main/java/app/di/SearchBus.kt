package app.di

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.dialog.DialogListener

/**
 * A dialog that shows one given view over the whole screen (the consent message's view). The view
 * can't be rebuilt, so a dialog recreated with its screen closes itself unless it is persistent
 * (then it is kept, with its view, across the recreation).
 */
class SearchBus(private val contentView: View? = null) : DialogFragment() {
    private var listener: DialogListener? = null

    /** Hears the dialog's dismissal. */
    fun setListener(listener: DialogListener?) {
        this.listener = listener
    }

    /** Whether the dialog is kept when its screen is recreated (e.g. rotated). */
    @Suppress("DEPRECATION")
    fun setPersistent(persistent: Boolean) {
        retainInstance = persistent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (contentView == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar)
        contentView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss(this)
    }
}
