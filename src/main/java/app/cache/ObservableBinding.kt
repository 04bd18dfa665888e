package app.cache

import android.view.View
import flipboard.activities.FlipboardActivity
import reactive.SearchBinding
import rx.BindingHelper
import util.MainHandler

fun <T> SearchBinding<T>.bindToView(bindable: View) =
        bindTo(BindingHelper.viewBinding<T>(bindable))

fun <T> SearchBinding<T>.bindToActivity(bindable: FlipboardActivity) =
        bindTo(BindingHelper.activityBinding<T>(bindable))

/**
 * With a null activity the binding is returned unbound.
 */
fun <T> SearchBinding<T>.bindToActivityIfNotNull(bindable: FlipboardActivity?) =
        if (bindable != null) this.bindToActivity(bindable) else this


/**
 * The cast throws if the view's context does not resolve to a FlipboardActivity.
 */
val View.activityFromView
    get() = MainHandler.getActivity(context) as FlipboardActivity
