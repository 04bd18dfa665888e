// Stand-in for RxJava 3's obfuscated Completable (io.reactivex.rxjava3.core.Completable), which is
// not served under this name. The project's code never writes this class's name: it only reaches
// it through m_2.S (flatMapCompletable), so the name b_2 is a placeholder in the same package as
// m_2. It is a real Completable (a subclass that hands subscriptions on to the source it wraps) and
// adds only the obfuscated members that the project's code calls.
package wn

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/**
 * RxJava 3's [Completable] under an obfuscated name: completes or fails as [source] does. Wrap any
 * real Completable with the constructor to reach the obfuscated members.
 */
open class b_2(private val source: CompletableSource) : Completable() {

    override fun subscribeActual(observer: CompletableObserver) {
        source.subscribe(observer)
    }

    /** [subscribe] with a [CompletableObserver]. */
    fun a(observer: CompletableObserver) {
        subscribe(observer)
    }

    /** [doFinally]. */
    fun c(onFinally: Action): b_2 = b_2(doFinally(onFinally))

    /** [doOnComplete]. */
    fun d(onComplete: Action): b_2 = b_2(doOnComplete(onComplete))

    /** [doOnError]. */
    fun e(onError: Consumer<in Throwable>): b_2 = b_2(doOnError(onError))

    /** [doOnSubscribe]. */
    fun g(onSubscribe: Consumer<in Disposable>): b_2 = b_2(doOnSubscribe(onSubscribe))

    /** [observeOn]. */
    fun i(scheduler: Scheduler): b_2 = b_2(observeOn(scheduler))
}
