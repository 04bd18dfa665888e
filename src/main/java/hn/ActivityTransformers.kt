package hn

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.subjects.CompletableSubject

/** Ties streams to a screen's life: they are disposed when the screen is destroyed. */
object ActivityTransformers {
    /** A transformer whose streams stop (complete) when [owner] is destroyed. */
    @JvmStatic
    fun <T : Any> from(owner: LifecycleOwner): ObservableTransformer<T, T> {
        val destroyed = CompletableSubject.create()
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                destroyed.onComplete()
            }
        })
        return ObservableTransformer { upstream: Observable<T> -> upstream.takeUntil(destroyed.toObservable<Any>()) }
    }
}
