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
            if (activity.isDestroyed) emitter.onNext(Unit) else activity.lifecycle.addObserver(observer)
        }
        emitter.setCancellable { MainHandler.runOnMain { activity.lifecycle.removeObserver(observer) } }
    }
    return m_2(takeUntil(destroyed))
}
