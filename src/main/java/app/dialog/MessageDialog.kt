package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The app's alert dialog as a fragment: a title, a message or a list of items, and up to two
 * buttons, reported to its [DialogCallback]. The texts are kept in the arguments, so the dialog
 * shows the same after the screen is rebuilt.
 */
open class MessageDialog : DialogFragment() {
    private var callback: DialogCallback? = null

    private val args: Bundle
        get() = arguments ?: Bundle().also { arguments = it }

    fun setTitle(title: CharSequence?) = args.putCharSequence(KEY_TITLE, title)

    fun setTitleRes(@StringRes titleRes: Int) = args.putInt(KEY_TITLE_RES, titleRes)

    fun setMessage(message: CharSequence?) = args.putCharSequence(KEY_MESSAGE, message)

    fun setMessageRes(@StringRes messageRes: Int) = args.putInt(KEY_MESSAGE_RES, messageRes)

    fun setPositiveButtonRes(@StringRes textRes: Int) = args.putInt(KEY_POSITIVE_RES, textRes)

    fun setNegativeButtonRes(@StringRes textRes: Int) = args.putInt(KEY_NEGATIVE_RES, textRes)

    /** Shows these items as a list; a tap reports the item's position. */
    fun setItems(items: Array<CharSequence>) = args.putCharSequenceArray(KEY_ITEMS, items)

    fun setCallback(callback: DialogCallback?) {
        this.callback = callback
    }

    /** Shows the dialog over [activity]; nothing happens once the activity's state is saved. */
    fun show(activity: FragmentActivity, tag: String?) {
        val fragmentManager = activity.supportFragmentManager
        if (!fragmentManager.isStateSaved) show(fragmentManager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder = MaterialAlertDialogBuilder(context)
        val args = args
        (args.getCharSequence(KEY_TITLE) ?: args.getInt(KEY_TITLE_RES).takeIf { it != 0 }?.let { context.getString(it) })
            ?.let { builder.setTitle(it) }
        (args.getCharSequence(KEY_MESSAGE) ?: args.getInt(KEY_MESSAGE_RES).takeIf { it != 0 }?.let { context.getString(it) })
            ?.let { builder.setMessage(it) }
        args.getCharSequenceArray(KEY_ITEMS)?.let { items ->
            builder.setItems(items) { _, which -> callback?.onItemClick(this, which) }
        }
        args.getInt(KEY_POSITIVE_RES).takeIf { it != 0 }?.let { res ->
            builder.setPositiveButton(res) { _, _ -> callback?.onPositive(this) }
        }
        args.getInt(KEY_NEGATIVE_RES).takeIf { it != 0 }?.let { res ->
            builder.setNegativeButton(res) { _, _ -> callback?.onNegative(this) }
        }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callback?.onCancel(this)
    }

    private companion object {
        const val KEY_TITLE = "title"
        const val KEY_TITLE_RES = "title_res"
        const val KEY_MESSAGE = "message"
        const val KEY_MESSAGE_RES = "message_res"
        const val KEY_POSITIVE_RES = "positive_res"
        const val KEY_NEGATIVE_RES = "negative_res"
        const val KEY_ITEMS = "items"
    }
}
