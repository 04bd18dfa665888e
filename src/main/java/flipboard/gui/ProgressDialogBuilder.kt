package flipboard.gui

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer

/**
 * Shows a progress dialog while a request runs: applied to a stream with compose(), the dialog
 * shows when the stream starts and goes when it ends (if [dismissOnComplete]).
 */
class ProgressDialogBuilder(private val activity: Activity) {
    private var messageRes = 0
    private var dismissOnComplete = true
    private var cancelable = true

    fun withMessage(@StringRes messageRes: Int) = apply { this.messageRes = messageRes }

    fun dismissOnComplete(dismiss: Boolean) = apply { dismissOnComplete = dismiss }

    fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun <T : Any> build(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        var dialog: Dialog? = null
        upstream
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                if (!activity.isFinishing) {
                    dialog = MaterialAlertDialogBuilder(activity).setView(ProgressBar(activity)).setCancelable(cancelable)
                        .apply { if (messageRes != 0) setMessage(messageRes) }.show()
                }
            }
            .doFinally { if (dismissOnComplete) dialog?.dismiss() }
    }
}
