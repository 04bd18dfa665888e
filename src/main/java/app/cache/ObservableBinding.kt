package app.cache

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import flipboard.activities.FlipboardActivity
import io.reactivex.rxjava3.core.Observable
import util.MainHandler
import wn.m_2

/** Passes the items on until the view is detached from its window. */
fun <T : Any> Observable<T>.bindTo(bindable: View): m_2<T> = m_2(takeUntil(Observable.create<Unit> { emitter ->
    val listener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) = emitter.onNext(Unit)
    }
    bindable.addOnAttachStateChangeListener(listener)
    emitter.setCancellable { bindable.removeOnAttachStateChangeListener(listener) }
}))

/** Passes the items on until the activity is destroyed. */
fun <T : Any> Observable<T>.bindTo(bindable: FlipboardActivity): m_2<T> = m_2(takeUntil(Observable.create<Unit> { emitter ->
    val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(Unit) }
    bindable.lifecycle.addObserver(observer)
    emitter.setCancellable { bindable.lifecycle.removeObserver(observer) }
}))

fun <T : Any> Observable<T>.bindToView(bindable: View) = bindTo(bindable)

fun <T : Any> Observable<T>.bindToActivity(bindable: FlipboardActivity) = bindTo(bindable)

/**
 * With a null activity the binding is returned unbound.
 */
fun <T : Any> Observable<T>.bindToActivityIfNotNull(bindable: FlipboardActivity?): Observable<T> =
        if (bindable != null) this.bindToActivity(bindable) else this


/**
 * The cast throws if the view's context does not resolve to a FlipboardActivity.
 */
val View.activityFromView
    get() = MainHandler.getActivity(context) as FlipboardActivity
