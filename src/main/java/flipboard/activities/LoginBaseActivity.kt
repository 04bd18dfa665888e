package flipboard.activities

import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.dialog.ProgressDialog

/**
 * The base of the login screens: names the screen for usage events, shows its dialogs while it
 * is in front, and keeps one loading dialog at a time.
 */
abstract class LoginBaseActivity : ViewModelActivity() {
    /** Whether the base screen's default behaviour (back animation, theme) applies. */
    var defaultBehaviorEnabled: Boolean = true

    private var progressDialog: Dialog? = null

    /** The screen's name in usage events. */
    abstract fun usageScreenName(): String

    override fun getPageId(): String? = usageScreenName()

    /** Starts a loading dialog; set its message, then show it (it replaces any earlier one). */
    fun createLoadingDialog(): LoadingDialogBuilder = LoadingDialogBuilder()

    /** Closes the loading dialog, if one is shown. */
    fun dismissProgressDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        progressDialog = null
    }

    /** Shows the dialog built by [builder], unless the screen is finishing. */
    fun showDialog(builder: AlertDialog.Builder) {
        if (!isFinishing && !isDestroyed) builder.show()
    }

    /** Collects a loading dialog's message and cancelability. */
    inner class LoadingDialogBuilder {
        private var messageResId = 0
        private var cancelable = true

        fun setMessage(messageResId: Int): LoadingDialogBuilder {
            this.messageResId = messageResId
            return this
        }

        fun setCancelable(cancelable: Boolean): LoadingDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        fun show() {
            dismissProgressDialog()
            if (isFinishing || isDestroyed) return
            val dialog = ProgressDialog(this@LoginBaseActivity, messageResId)
            dialog.setCancelable(cancelable)
            dialog.show()
            progressDialog = dialog
        }
    }
}
