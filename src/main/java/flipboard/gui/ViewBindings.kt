package flipboard.gui

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Finds the view with this id the first time the property is read. */
fun <V : View> Activity.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

fun <V : View> View.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<V>(id) }

/** The same as [bindView], under the shorter name some screens use. */
fun <V : View> Activity.bind(id: Int): Lazy<V> = bindView(id)

/** The colour of a resource, read the first time the property is read. */
fun Activity.bindColor(colorResId: Int): Lazy<Int> = lazy(LazyThreadSafetyMode.NONE) { androidx.core.content.ContextCompat.getColor(this, colorResId) }

fun View.bindColor(colorResId: Int): Lazy<Int> = lazy(LazyThreadSafetyMode.NONE) { androidx.core.content.ContextCompat.getColor(context, colorResId) }

/** An integer resource, read the first time the property is read. */
fun Activity.bindInteger(integerResId: Int): Lazy<Int> = lazy(LazyThreadSafetyMode.NONE) { resources.getInteger(integerResId) }

/** A string resource, read the first time the property is read. */
fun Activity.bindString(stringResId: Int): Lazy<String> = lazy(LazyThreadSafetyMode.NONE) { getString(stringResId) }

/** The same bindings, called as `ViewBindings.bindView(view, id)`. */
object ViewBindings {
    fun <V : View> bindView(view: View, id: Int): Lazy<V> = view.bindView(id)

    fun <V : View> bindHolderView(holder: RecyclerView.ViewHolder, id: Int): Lazy<V> = holder.bindView(id)

    fun <V : View> bindView(activity: Activity, id: Int): Lazy<V> = activity.bindView(id)

    /** A string resource, read the first time the property is. */
    fun bindString(view: View, id: Int): Lazy<String> = lazy(LazyThreadSafetyMode.NONE) { view.resources.getString(id) }
}

/** The same as [bindView], under the shorter name some views use. */
fun <V : View> View.bind(id: Int): Lazy<V> = bindView(id)

/** A dimension resource in whole pixels, read the first time the property is read. */
fun View.bindDimen(dimenResId: Int): Lazy<Int> = lazy(LazyThreadSafetyMode.NONE) { resources.getDimensionPixelSize(dimenResId) }
