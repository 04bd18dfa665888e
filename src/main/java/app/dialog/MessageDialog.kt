package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * The app's alert dialog as a fragment: title, message or a custom view, single choices and up to
 * three buttons. Without a [DialogListener] a button just closes the dialog; with one, the
 * listener gets the click and closes the dialog itself when it is done.
 */
open class MessageDialog : DialogFragment() {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var positiveButtonText: CharSequence? = null
    private var negativeButtonText: CharSequence? = null
    private var neutralButtonText: CharSequence? = null
    private var positiveButtonResId = 0
    private var negativeButtonResId = 0
    private var singleChoices: Array<String>? = null
    private var selectedChoice = -1
    private var customView: View? = null
    private var listener: DialogListener? = null

    fun setTitle(title: CharSequence?) {
        this.title = title
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
    }

    fun setPositiveButtonText(text: CharSequence?) {
        positiveButtonText = text
    }

    fun setNegativeButtonText(text: CharSequence?) {
        negativeButtonText = text
    }

    fun setNeutralButtonText(text: CharSequence?) {
        neutralButtonText = text
    }

    /** The positive button's text as a string resource (read when the dialog is built). */
    fun setPositiveButtonResId(resId: Int) {
        positiveButtonResId = resId
    }

    fun setNegativeButtonResId(resId: Int) {
        negativeButtonResId = resId
    }

    /** Shows [choices] as a single-choice list with [selected] checked (-1 for none). */
    fun setSingleChoices(choices: Array<String>, selected: Int) {
        singleChoices = choices
        selectedChoice = selected
    }

    /** A view shown in place of the message (set before the dialog is created). */
    fun setCustomView(view: View?) {
        customView = view
    }

    fun setDialogListener(listener: DialogListener?) {
        this.listener = listener
    }

    /** Shows the dialog over [activity] under [tag]. */
    fun show(activity: FragmentActivity, tag: String?) {
        show(activity.supportFragmentManager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder = AlertDialog.Builder(context)
        title?.let { builder.setTitle(it) }
        val choices = singleChoices
        if (choices != null) {
            builder.setSingleChoiceItems(choices, selectedChoice) { _, which ->
                selectedChoice = which
                listener?.onSingleChoiceClick(this, which)
            }
        } else if (customView == null) {
            message?.let { builder.setMessage(it) }
        }
        customView?.let { builder.setView(it) }
        val positive = positiveButtonText ?: positiveButtonResId.takeIf { it != 0 }?.let { context.getString(it) }
        val negative = negativeButtonText ?: negativeButtonResId.takeIf { it != 0 }?.let { context.getString(it) }
        // The buttons get their real click handling in onShow, so that a listener can keep the
        // dialog open.
        positive?.let { builder.setPositiveButton(it, null) }
        negative?.let { builder.setNegativeButton(it, null) }
        neutralButtonText?.let { builder.setNeutralButton(it, null) }
        val dialog = builder.create()
        dialog.setOnShowListener {
            bindButton(dialog, DialogInterface.BUTTON_POSITIVE) { it.onPositiveClick(this) }
            bindButton(dialog, DialogInterface.BUTTON_NEGATIVE) { it.onNegativeClick(this) }
            bindButton(dialog, DialogInterface.BUTTON_NEUTRAL) { it.onNeutralClick(this) }
            listener?.onShow(this)
        }
        return dialog
    }

    private fun bindButton(dialog: AlertDialog, which: Int, onClick: (DialogListener) -> Unit) {
        dialog.getButton(which)?.setOnClickListener {
            val currentListener = listener
            if (currentListener == null) dismiss() else onClick(currentListener)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss(this)
    }
}
