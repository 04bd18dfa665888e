/*
 * Holds a prepared observable and subscribes to it only when the dialog's positive action fires,
 * so nothing subscribes to it unless the user confirms.
 */
package app.cache

import androidx.fragment.app.DialogFragment
import app.dialog.DialogCallback
import flipboard.model.FlapObjectResult
import io.reactivex.rxjava3.core.Observable
import rx.DefaultSubscriber

internal class DismissSubscriptionCallback(private val subscription: Observable<out FlapObjectResult>) : DialogCallback() {

    override fun onPositive(dialog: DialogFragment) {
        subscription.subscribe(DefaultSubscriber<FlapObjectResult>())
    }
}
