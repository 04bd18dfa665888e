/*
 * Adds Observable extensions that tie a stream to a View or a FlipboardActivity through bindTo,
 * plus a View property that looks up the hosting FlipboardActivity.
 */
package app.cache

import android.view.View
import flipboard.activities.FlipboardActivity
import io.reactivex.rxjava3.core.Observable
import util.MainHandler

fun <T : Any> Observable<T>.bindToView(bindable: View) = bindTo(bindable)

fun <T : Any> Observable<T>.bindToActivity(bindable: FlipboardActivity) = bindTo(bindable)

/**
 * With a null activity the stream comes back unchanged and unbound.
 */
fun <T : Any> Observable<T>.bindToActivityIfNotNull(bindable: FlipboardActivity?): Observable<T> =
        if (bindable != null) this.bindToActivity(bindable) else this


/**
 * The cast throws if the context's activity is not a FlipboardActivity.
 */
val View.activityFromView
    get() = MainHandler.getActivity(context) as FlipboardActivity
