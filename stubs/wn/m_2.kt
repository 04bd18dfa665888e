// Stand-in for RxJava 3's obfuscated Observable (io.reactivex.rxjava3.core.Observable), which is not
// served under this name. It is a real Observable (a subclass that hands subscriptions on to the
// source it wraps), so it goes wherever the project's code takes an Observable or ObservableSource;
// it adds only the obfuscated members that the project's code calls, each handed on to the real
// operator of the same meaning.
package wn

import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.disposables.Disposable

/**
 * RxJava 3's [Observable] under its obfuscated name: emits what [source] emits. Wrap any real
 * Observable (or other [ObservableSource]) with the constructor to reach the obfuscated members.
 */
open class m_2<T : Any>(private val source: ObservableSource<T>) : Observable<T>() {

    override fun subscribeActual(observer: Observer<in T>) {
        source.subscribe(observer)
    }

    /** [doOnError]. */
    fun C(onError: Consumer<in Throwable>): m_2<T> = m_2(doOnError(onError))

    /** [doOnNext]. */
    fun E(onNext: Consumer<in T>): m_2<T> = m_2(doOnNext(onNext))

    /** [filter]. */
    fun L(predicate: Predicate<in T>): m_2<T> = m_2(filter(predicate))

    /** [flatMap]. */
    fun <R : Any> O(mapper: Function<in T, out ObservableSource<out R>>): m_2<R> = m_2(flatMap(mapper))

    /** [flatMapCompletable]. */
    fun S(mapper: Function<in T, out CompletableSource>): b_2 = b_2(flatMapCompletable(mapper))

    /** [subscribe] with an [Observer]. */
    fun d(observer: Observer<in T>) {
        subscribe(observer)
    }

    /** [map]. */
    fun <R : Any> e0(mapper: Function<in T, out R>): m_2<R> = m_2(map(mapper))

    /** [observeOn]. */
    fun h0(scheduler: Scheduler): m_2<T> = m_2(observeOn(scheduler))

    /** [onErrorReturn]. */
    fun k0(itemSupplier: Function<in Throwable, out T>): m_2<T> = m_2(onErrorReturn(itemSupplier))

    /** [debounce] by a timeout. */
    fun n(timeout: Long, unit: TimeUnit): m_2<T> = m_2(debounce(timeout, unit))

    /** [delay] by a time. */
    fun p(time: Long, unit: TimeUnit): m_2<T> = m_2(delay(time, unit))

    /** [subscribe] with no callbacks; returns the subscription. */
    fun r0(): Disposable = subscribe()

    /** [subscribeOn]. */
    fun v0(scheduler: Scheduler): m_2<T> = m_2(subscribeOn(scheduler))

    /** [subscribeWith]: subscribes [observer] and returns it. */
    fun <E : Observer<in T>> w0(observer: E): E = subscribeWith(observer)

    /** [doFinally]. */
    fun y(onFinally: Action): m_2<T> = m_2(doFinally(onFinally))

    /** [doOnComplete]. */
    fun z(onComplete: Action): m_2<T> = m_2(doOnComplete(onComplete))

    companion object {
        /** [Observable.empty]. */
        @JvmStatic
        fun <T : Any> I(): m_2<T> = m_2(Observable.empty())

        /** [Observable.fromCallable]. */
        @JvmStatic
        fun <T : Any> V(supplier: Callable<out T>): m_2<T> = m_2(Observable.fromCallable(supplier))

        /** [Observable.fromIterable]. */
        @JvmStatic
        fun <T : Any> W(source: Iterable<T>): m_2<T> = m_2(Observable.fromIterable(source))

        /** [Observable.just]. */
        @JvmStatic
        fun <T : Any> d0(item: T): m_2<T> = m_2(Observable.just(item))
    }
}
