/*
 * Helpers for recycler views: one lists the view holders of items fully shown by a linear layout
 * manager, and one sets margins by start and end.
 */
package flipboard.gui

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.currentCompletelyVisibleViewHolders(): List<RecyclerView.ViewHolder> =
    (layoutManager as? LinearLayoutManager)?.let { layoutManager ->
        adapter?.let { adapter ->
            val lastIndex = adapter.itemCount - 1

            if (lastIndex >= 0) {
                // If no item is fully visible, the no-position value -1 is clamped to 0. Positions
                // with no bound holder are dropped by mapNotNull.
                val first = layoutManager.findFirstCompletelyVisibleItemPosition().coerceIn(0, lastIndex)
                val last = layoutManager.findLastCompletelyVisibleItemPosition().coerceIn(0, lastIndex)

                (first..last).mapNotNull {
                    findViewHolderForAdapterPosition(it)
                }
            } else {
                listOf()
            }
        }
    } ?: listOf()

fun ViewGroup.MarginLayoutParams.setMarginsRelative(start: Int, topMargin: Int, end: Int, bottomMargin: Int) {
    setMarginStart(start)
    this.topMargin = topMargin
    setMarginEnd(end)
    this.bottomMargin = bottomMargin
    // Resolving maps the start and end margins to left and right for the current layout direction.
    resolveLayoutDirection(layoutDirection)
}
