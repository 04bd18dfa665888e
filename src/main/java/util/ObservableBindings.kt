/*
 * Ends a stream when an activity is destroyed or a view is detached, by passing a signal
 * Observable to takeUntil and wrapping the result in m_2. Each signal adds its lifecycle observer
 * or attach listener on the main thread, and takeUntil's disposal of the signal removes it there
 * too.
 */
package util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import flipboard.activities.FlipboardActivity
import io.reactivex.rxjava3.core.Observable
import wn.m_2

/** Ends the stream when [activity] is destroyed (at once if it already is). */
fun <T : Any> Observable<T>.bindTo(activity: FlipboardActivity): m_2<T> {
    val destroyed = Observable.create<Unit> { emitter ->
        val observer = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                emitter.onNext(Unit)
            }
        }
        MainHandler.runOnMain {
            // An observer added to an activity that is already destroyed would not get onDestroy,
            // so the signal is sent at once instead.
            if (activity.isDestroyed) emitter.onNext(Unit) else activity.lifecycle.addObserver(observer)
        }
        emitter.setCancellable { MainHandler.runOnMain { activity.lifecycle.removeObserver(observer) } }
    }
    return m_2(takeUntil(destroyed))
}

/** Ends the stream when [view] is detached from its window. */
fun <T : Any> Observable<T>.bindTo(view: android.view.View): m_2<T> {
    val detached = Observable.create<Unit> { emitter ->
        val listener = object : android.view.View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: android.view.View) {}

            override fun onViewDetachedFromWindow(v: android.view.View) {
                emitter.onNext(Unit)
            }
        }
        // Only detaching ends the stream, so a view not yet attached keeps it running until it
        // attaches and then detaches.
        MainHandler.runOnMain { view.addOnAttachStateChangeListener(listener) }
        emitter.setCancellable { MainHandler.runOnMain { view.removeOnAttachStateChangeListener(listener) } }
    }
    return m_2(takeUntil(detached))
}
