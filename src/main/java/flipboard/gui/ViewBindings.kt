package flipboard.gui

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Finds the view with this id the first time the property is read. */
fun <V : View> Activity.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

fun <V : View> View.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<V>(id) }

/** The same bindings, called as `ViewBindings.bindView(view, id)`. */
object ViewBindings {
    fun <V : View> bindView(view: View, id: Int): Lazy<V> = view.bindView(id)

    fun <V : View> bindHolderView(holder: RecyclerView.ViewHolder, id: Int): Lazy<V> = holder.bindView(id)
}
