package util

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import wn.m_2

/** Runs the subscription's work on the io thread pool. */
fun <T : Any> Observable<T>.subscribeOnIo(): m_2<T> = m_2(subscribeOn(Schedulers.io()))

/** Runs the subscription's work on the computation pool, off the caller's thread. */
fun <T : Any> Observable<T>.subscribeOnBackground(): m_2<T> = m_2(subscribeOn(Schedulers.computation()))

/** Delivers the results on the main thread. */
fun <T : Any> Observable<T>.observeOnMain(): m_2<T> = m_2(observeOn(AndroidSchedulers.mainThread()))

/** Runs the work on the io thread pool and delivers the results on the main thread. */
fun <T : Any> Observable<T>.applySchedulers(): m_2<T> = m_2(subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()))
/** Runs the subscription's work (e.g. a permission request) on the main thread. */
fun <T : Any> Observable<T>.subscribeOnMain(): m_2<T> = m_2(subscribeOn(AndroidSchedulers.mainThread()))
