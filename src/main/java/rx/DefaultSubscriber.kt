package rx

import android.util.Log
import io.reactivex.rxjava3.observers.DisposableObserver

/**
 * An observer that does nothing with values and logs errors instead of crashing; subclasses
 * override what they need. It is a Disposable, so subscriptions can be kept and disposed.
 */
open class DefaultSubscriber<T : Any> : DisposableObserver<T>() {
    override fun onNext(value: T) {}

    override fun onError(e: Throwable) {
        Log.w("DefaultSubscriber", "unhandled error", e)
    }

    override fun onComplete() {}
}
