package rx

import android.util.Log
import io.reactivex.rxjava3.observers.DisposableCompletableObserver

/**
 * A Completable's observer that does nothing on completion and logs errors instead of crashing
 * (the Completable form of [DefaultSubscriber]).
 */
open class DefaultCompletableSubscriber : DisposableCompletableObserver() {
    override fun onComplete() {}

    override fun onError(e: Throwable) {
        Log.w("DefaultSubscriber", "unhandled error", e)
    }
}
