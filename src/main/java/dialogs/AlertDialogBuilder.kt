package dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes

/**
 * The app's alert dialog builder: Material's (so the app's title extensions, e.g. setTitleRes,
 * apply), with the message and third-button forms its screens use.
 */
open class AlertDialogBuilder(context: Context) : qa.b_2(context) {
    /** The message as a string resource. */
    fun setMessageRes(@StringRes messageId: Int): AlertDialogBuilder {
        setMessage(messageId)
        return this
    }

    /** The third (neutral) button, beside the positive and negative ones. */
    fun setSecondaryButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener?): AlertDialogBuilder {
        setNeutralButton(textId, listener)
        return this
    }
}
