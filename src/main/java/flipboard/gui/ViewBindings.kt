package flipboard.gui

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Finds the view with this id the first time the property is read. */
fun <V : View> Activity.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

fun <V : View> View.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<V>(id) }

/** The same bindings as objects' members, for callers that write `ViewBindings.bindView(this, id)`. */
object ViewBindings {
    fun <V : View> bindView(view: View, id: Int): Lazy<V> = view.bindView(id)

    fun <V : View> bindView(activity: Activity, id: Int): Lazy<V> = activity.bindView(id)

    /** A string resource, read the first time the property is. */
    fun bindString(view: View, id: Int): Lazy<String> = lazy(LazyThreadSafetyMode.NONE) { view.resources.getString(id) }
}
