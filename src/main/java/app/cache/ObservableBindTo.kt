package app.cache

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.jakewharton.rxbinding4.view.detaches
import flipboard.activities.FlipboardActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import wn.m_2

/** The stream until [view] is detached from its window (then it completes and lets go). */
fun <T : Any> Observable<T>.bindTo(view: View): m_2<T> =
    m_2(takeUntil(view.detaches().subscribeOn(AndroidSchedulers.mainThread())))

/** The stream until [activity] is destroyed (then it completes and lets go). */
fun <T : Any> Observable<T>.bindTo(activity: FlipboardActivity): m_2<T> =
    m_2(takeUntil(Observable.create<Unit> { emitter ->
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(Unit)
        }
        activity.lifecycle.addObserver(observer)
        emitter.setCancellable { AndroidSchedulers.mainThread().scheduleDirect { activity.lifecycle.removeObserver(observer) } }
    }.subscribeOn(AndroidSchedulers.mainThread())))
